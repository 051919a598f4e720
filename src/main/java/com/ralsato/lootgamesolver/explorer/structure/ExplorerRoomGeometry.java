/*
 * Finds the walls of a dungeon room around the player and the openings in them that lead outside.
 * dungeonRoomBounds counts dungeon wall blocks on each x line and each z line of a 65 by 65 area
 * over eight levels, and takes the outermost lines dense enough to be walls as the room bounds. It
 * keeps its answer in one cache slot shared by every caller. findRoomExitCandidates uses those
 * bounds to test every wall position at several floor levels, keeps the openings a player can pass
 * through and returns them nearest first.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.World;

public final class ExplorerRoomGeometry {
    /**
     * Last scan result; null means either no scan yet or no room found, and
     * roomBoundsCacheInitialized tells the two apart.
     */
    private int[] cachedRoomBounds;

    private int roomBoundsCacheX;
    private int roomBoundsCacheY;
    private int roomBoundsCacheZ;
    private int roomBoundsCacheTick = -1000;
    private long roomBoundsCacheNanos;
    /**
     * Bit pattern of loaded chunks around the last scan, used to expire a cached null.
     */
    private long roomBoundsChunkSignature;
    private boolean roomBoundsCacheInitialized;

    public void reset() {
        cachedRoomBounds = null;
        roomBoundsCacheTick = -1000;
        roomBoundsCacheInitialized = false;
    }

    /**
     * Decides whether the block outside an opening can be cleared; the caller supplies it.
     */
    public interface ClearableColumn {
        boolean test(World world, int x, int y, int z);
    }

    /**
     * bounds is minX, maxX, minZ, maxZ as returned by dungeonRoomBounds. Each candidate is either
     * the array from RoomOpeningGeometry, whose first nine values are the inside, outside and wall
     * points, or a ten-value form with the inside point one block lower and a trailing 1, or a
     * twelve-value form that starts with an approach point two blocks lower.
     */
    public List<int[]> findRoomExitCandidates(
            Minecraft mc,
            int[] bounds,
            ClearableColumn clearable) {
        List<int[]> found = new ArrayList<int[]>();
        // Each row holds the wall line, then the outward x and z step; for example, the minX wall
        // steps -1 in x.
        int[][] sides = {
                {bounds[0], -1, 0},
                {bounds[1], 1, 0},
                {bounds[2], 0, -1},
                {bounds[3], 0, 1}
        };
        // Floor levels from three below to four above the player's feet are all tried, so one gap
        // can yield several candidates.
        for (int dy = -3; dy <= 4; dy++) {
            int floorY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b) + dy;
            for (int[] side : sides) {
                boolean xSide = side[1] != 0;
                // Corners are skipped, because positions run from one past the lower bound to one
                // before the upper bound on the other axis.
                int alongMin = xSide ? bounds[2] + 1 : bounds[0] + 1;
                int alongMax = xSide ? bounds[3] - 1 : bounds[1] - 1;
                for (int along = alongMin; along <= alongMax; along++) {
                    int[] opening = RoomOpeningGeometry.positions(
                            side[0], xSide, along, side[1], side[2], floorY);
                    int inX = opening[0];
                    int inZ = opening[2];
                    int outX = opening[3];
                    int outZ = opening[5];
                    int wallX = opening[6];
                    int wallZ = opening[8];
                    // The wall opening must be two blocks high and passable.
                    if (!ExplorerTerrain.passable(mc.field_71441_e, wallX, floorY, wallZ)
                            || !ExplorerTerrain.passable(mc.field_71441_e, wallX, floorY + 1, wallZ)) continue;
                    // The outside block must be a solid checkpoint or clearable.
                    boolean outsideReachable = ExplorerTerrain.solidCheckpoint(
                            mc.field_71441_e, outX, floorY, outZ)
                            || clearable.test(mc.field_71441_e, outX, floorY, outZ);
                    if (!outsideReachable) continue;
                    // A candidate needs one of three inside shapes, tested in order so at most one
                    // of the flags is set: a level floor, a floor one lower, or a floor two lower.
                    boolean levelInside = ExplorerTerrain.safe(
                            mc.field_71441_e, inX, floorY, inZ);
                    // Inside standing spot one block lower, below a replaceable
                    // block in the opening that rests on a solid one.
                    boolean lowerInside = !levelInside
                            && ExplorerTerrain.safe(
                            mc.field_71441_e, inX, floorY - 1, inZ)
                            && mc.field_71441_e.func_147439_a(wallX, floorY - 1, wallZ)
                            .isReplaceable(mc.field_71441_e, wallX, floorY - 1, wallZ)
                            && mc.field_71441_e.func_147439_a(wallX, floorY - 2, wallZ)
                            .func_149721_r();
                    // One step further into the room than the inside point.
                    int approachX = inX - side[1];
                    int approachZ = inZ - side[2];
                    // Inside floor two blocks lower, reached from the next block
                    // further into the room.
                    boolean lowerOutside = !levelInside && !lowerInside
                            && ExplorerTerrain.safe(
                            mc.field_71441_e, inX, floorY - 2, inZ)
                            && ExplorerTerrain.safe(
                            mc.field_71441_e, approachX, floorY - 2, approachZ)
                            && ExplorerTerrain.passable(mc.field_71441_e, inX, floorY, inZ)
                            && ExplorerTerrain.passable(mc.field_71441_e, inX, floorY + 1, inZ)
                            && mc.field_71441_e
                            .func_147439_a(inX, floorY - 2, inZ)
                            .isReplaceable(mc.field_71441_e, inX, floorY - 2, inZ);
                    if (!levelInside && !lowerInside && !lowerOutside) continue;
                    // The opening must sit beside a dungeon wall block.
                    boolean sideWallA = ExplorerTerrain.isDungeonWall(
                            mc.field_71441_e, xSide ? wallX : along - 1, floorY,
                            xSide ? along - 1 : wallZ)
                            || ExplorerTerrain.isDungeonWall(
                            mc.field_71441_e, xSide ? wallX : along - 1, floorY + 1,
                            xSide ? along - 1 : wallZ);
                    // sideWallB mirrors sideWallA at along + 1, and each tests the wall line at
                    // floor and head height; one dungeon wall neighbour on either side is enough.
                    boolean sideWallB = ExplorerTerrain.isDungeonWall(
                            mc.field_71441_e, xSide ? wallX : along + 1, floorY,
                            xSide ? along + 1 : wallZ)
                            || ExplorerTerrain.isDungeonWall(
                            mc.field_71441_e, xSide ? wallX : along + 1, floorY + 1,
                            xSide ? along + 1 : wallZ);
                    if (!sideWallA && !sideWallB) continue;
                    if (lowerOutside) {
                        // Approach two blocks down, then outside, wall, and the
                        // inside point one block down.
                        found.add(new int[]{approachX, floorY - 2, approachZ,
                                outX, floorY, outZ, wallX, floorY, wallZ,
                                inX, floorY - 1, inZ});
                    }
                    else if (lowerInside) {
                        // Lowered inside point, outside, wall; the trailing 1
                        // flags the lower threshold.
                        found.add(new int[]{inX, floorY - 1, inZ, outX, floorY, outZ,
                                wallX, floorY, wallZ, 1});
                    }
                    else found.add(opening);
                }
            }
        }
        final double px = mc.field_71439_g.field_70165_t;
        final double pz = mc.field_71439_g.field_70161_v;
        // Sorted by horizontal distance from the player to the centre of each candidate's first
        // point, which for the lower forms is the lowered inside point or the approach point, not
        // the wall.
        Collections.sort(found, (a, b) -> Double.compare(
                Math.hypot(a[0] + 0.5 - px, a[2] + 0.5 - pz),
                Math.hypot(b[0] + 0.5 - px, b[2] + 0.5 - pz)));
        return found;
    }

    /**
     * Returns minX, maxX, minZ, maxZ or null. A cached non-null result is reused at any height
     * while the player stays within 32 blocks of the last scan on x and z and fewer than 200 ticks
     * have passed.
     */
    public int[] dungeonRoomBounds(World world, int px, int py, int pz, int ticks) {
        boolean nearby = roomBoundsCacheInitialized
                && Math.abs(px - roomBoundsCacheX) <= 32
                && Math.abs(pz - roomBoundsCacheZ) <= 32;
        if (nearby
                && cachedRoomBounds != null
                && ticks - roomBoundsCacheTick < 200) return cachedRoomBounds;

        // Reuse a negative result briefly while the loaded chunks around the
        // last scan are unchanged.
        if (nearby
                && cachedRoomBounds == null
                && py == roomBoundsCacheY
                && System.nanoTime() - roomBoundsCacheNanos
                < 250000000L
                && loadedChunkSignature(
                world, roomBoundsCacheX, roomBoundsCacheY, roomBoundsCacheZ)
                == roomBoundsChunkSignature) return null;

        // rowWalls[dx + 32] counts wall blocks on the x line px + dx over all z offsets and
        // levels, up to 520; columnWalls does the same for each z line.
        int span = 65;
        int[] rowWalls = new int[span];
        int[] columnWalls = new int[span];
        int wallsPerLine = 24;
        for (int dx = -32; dx <= 32; dx++)
            for (int dz = -32; dz <= 32; dz++)
                for (int dy = -3; dy <= 4; dy++) {
                    int wx = px + dx;
                    int wy = py + dy;
                    int wz = pz + dz;
                    // Positions the world's existence check rejects are skipped, so parts that are
                    // not loaded never count as walls.
                    if (!world.func_72899_e(wx, wy, wz)
                            || !ExplorerTerrain.isDungeonWall(
                            world, wx, wy, wz)) continue;
                    rowWalls[dx + 32]++;
                    columnWalls[dz + 32]++;
                }

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (int i = 0; i < span; i++) {
            // A line with at least 24 wall blocks counts as a wall, and the outermost such lines
            // on each axis become the bounds.
            if (rowWalls[i] >= wallsPerLine) {
                minX = Math.min(minX, px + i - 32);
                maxX = Math.max(maxX, px + i - 32);
            }
            if (columnWalls[i] >= wallsPerLine) {
                minZ = Math.min(minZ, pz + i - 32);
                maxZ = Math.max(maxZ, pz + i - 32);
            }
        }
        roomBoundsCacheX = px;
        roomBoundsCacheY = py;
        roomBoundsCacheZ = pz;
        roomBoundsCacheTick = ticks;
        roomBoundsCacheNanos = System.nanoTime();
        roomBoundsChunkSignature = loadedChunkSignature(
                world, px, py, pz);
        roomBoundsCacheInitialized = true;
        // The room must span at least 8 blocks on each axis and lie within px ± 30 and pz ± 30, so
        // a wall at the edge of the scan gives null. Wall lines at x 195 and 205 around a player
        // at x 200 span 10 and pass. With no z wall line, maxZ - minZ wraps to 1 and fails the
        // span test.
        cachedRoomBounds = minX != Integer.MAX_VALUE
                && maxX - minX >= 8
                && maxZ - minZ >= 8
                && minX > px - 31 && maxX < px + 31
                && minZ > pz - 31 && maxZ < pz + 31
                ? new int[]{minX, maxX, minZ, maxZ} : null;
        return cachedRoomBounds;
    }

    /**
     * One bit per chunk overlapping the 65-block square, read at the chunk's corner block at level
     * py; the square touches at most five chunks per axis, so all 25 bits fit in the long.
     */
    private long loadedChunkSignature(
            World world, int px, int py, int pz) {
        long signature = 0L;
        int minChunkX = (px - 32) >> 4;
        int maxChunkX = (px + 32) >> 4;
        int minChunkZ = (pz - 32) >> 4;
        int maxChunkZ = (pz + 32) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++)
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++)
                signature = (signature << 1)
                        | (world.func_72899_e(chunkX << 4, py, chunkZ << 4) ? 1L : 0L);
        return signature;
    }
}
