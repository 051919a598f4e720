/*
 * Gets the explorer out of a dungeon room and decides whether the player counts as inside one.
 * isInsideDungeonRoom and isInsideRoom combine horizontal room bounds with a vertical band found
 * from wall blocks. startSearch either replays the dug staircase backwards or ranks wall openings,
 * then hands them to startNextSearch, which launches a return-join path search.
 * clearableExitColumn filters openings, clearObstruction mines blocks in the way of a step toward
 * a route node, and planRoofEscape handles a player standing on top of the room. All progress
 * lives in Explorer fields, which reset clears.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.pathfinder.GroundPathfinder;
import com.ralsato.lootgamesolver.explorer.trail.ContactHazards;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFalling;
import net.minecraft.client.Minecraft;
import net.minecraft.world.World;

public final class RoomExit {
    public void reset(Explorer explorer) {
        explorer.roomExitCandidates = null;
        explorer.roomExitCandidateIndex = 0;
        explorer.activeRoomExit = null;
        explorer.roomExitPlanning = false;
        explorer.roomExitNeedsResume = false;
        explorer.roomExitCrossing = false;
        explorer.roomExitJumpRetries = 0;
    }

    public boolean isInsideDungeonRoom(Minecraft mc, Explorer explorer) {
        if (mc.field_71439_g == null || mc.field_71441_e == null) return false;
        // The reference height is the known structure's y when one is recorded, otherwise the
        // target's y. With neither, the player is never treated as inside.
        int roomY = explorer.knownStructure != null ? explorer.knownStructure[1]
                : explorer.target == null ? Integer.MIN_VALUE : explorer.target.field_145848_d;
        if (roomY == Integer.MIN_VALUE) return false;
        return isInsideRoom(mc, explorer, roomY);
    }

    public boolean isInsideRoom(Minecraft mc, Explorer explorer, int roomY) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return false;
        int px = (int)Math.floor(mc.field_71439_g.field_70165_t), py = (int)Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), pz = (int)Math.floor(mc.field_71439_g.field_70161_v);
        int[] room = explorer.roomGeometry.dungeonRoomBounds(mc.field_71441_e, px, py, pz, explorer.ticks);
        // The player's column must lie strictly between the walls, so standing in a wall column
        // counts as outside.
        if (room == null || px <= room[0] || px >= room[1] || pz <= room[2] || pz >= room[3]) return false;
        int midX = (room[0] + room[1]) >> 1, midZ = (room[2] + room[3]) >> 1;
        // One sample at the middle of each of the four walls.
        int[][] samples = {{room[0], midZ}, {room[1], midZ}, {midX, room[2]}, {midX, room[3]}};
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        // Scans 12 layers either side of roomY, clamped to 0..255. A layer counts as wall when at
        // least two of the four samples are dungeon wall blocks, and low and high keep the lowest
        // and highest such layers.
        for (int y = Math.max(0, roomY - 12); y <= Math.min(255, roomY + 12); ++y) {
            int hits = 0;
            for (int[] sample : samples) if (ExplorerTerrain.isDungeonWall(mc.field_71441_e, sample[0], y, sample[1])) ++hits;
            if (hits >= 2) {
                if (y < low) low = y;
                if (y > high) high = y;
            }
        }
        return insideVerticalBounds(py, low, high);
    }

    /**
     * True when a wall band was found and the feet sit from its lowest layer up to, but not
     * including, its highest. For walls detected on layers 60 to 65, feet at 61 pass and feet at
     * 65 fail. floorY stays Integer.MAX_VALUE when no layer matched, which makes the result false.
     */
    public static boolean insideVerticalBounds(int feetY, int floorY, int ceilingY) {
        return floorY != Integer.MAX_VALUE && ceilingY > floorY && feetY >= floorY && feetY < ceilingY;
    }

    public boolean startSearch(Minecraft mc, Explorer explorer) {
        if (mc.field_71439_g == null || mc.field_71441_e == null) return false;
        // A staircase dug on the way in takes priority. Its points are queued in reverse, so the
        // walker climbs back out along them, and each point gets a fourth value of 0.
        if (explorer.staircaseDugPath != null && explorer.staircaseDugPath.size() >= 2) {
            explorer.route.clear();
            for (int i = explorer.staircaseDugPath.size() - 1; i >= 0; --i) {
                int[] p = explorer.staircaseDugPath.get(i);
                explorer.route.add(new int[]{p[0], p[1], p[2], 0});
            }
            explorer.returning = true;
            explorer.returnAvailable = false;
            explorer.resumeSearchAfterReturn = true;
            explorer.walking = true;
            explorer.searching = false;
            explorer.digging = false;
            explorer.status = "Ascending dug path to surface";
            return true;
        }
        int px = (int)Math.floor(mc.field_71439_g.field_70165_t);
        int py = (int)Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int pz = (int)Math.floor(mc.field_71439_g.field_70161_v);
        int[] room = explorer.roomGeometry.dungeonRoomBounds(mc.field_71441_e, px, py, pz, explorer.ticks);
        // Only runs while the player's column is strictly inside the room bounds.
        if (room == null || px <= room[0] || px >= room[1] || pz <= room[2] || pz >= room[3]) return false;
        explorer.roomExitCandidates = explorer.roomGeometry.findRoomExitCandidates(mc, room, (world, x, y, z) -> clearableExitColumn(world, explorer, x, y, z));
        // With at least two trail points and more than one candidate, openings are ordered by
        // horizontal distance to the trail point where the trail last met the room's walls, so the
        // opening used on the way in is tried first.
        if (explorer.trail.points.size() >= 2 && explorer.roomExitCandidates.size() > 1) {
            int[] mouth = savedRoomMouth(explorer, room);
            explorer.roomExitCandidates.sort((a, b) -> Double.compare(exitMouthDistance(a, mouth), exitMouthDistance(b, mouth)));
        }
        explorer.roomExitCandidateIndex = 0;
        explorer.roomExitPlanning = false;
        explorer.roomExitNeedsResume = false;
        explorer.roomExitCrossing = false;
        // All per-search flags are cleared before the first candidate is launched.
        return startNextSearch(mc, explorer);
    }

    public boolean startNextSearch(Minecraft mc, Explorer explorer) {
        // The index is not advanced here either. A null or exhausted list returns false.
        if (explorer.roomExitCandidates == null || explorer.roomExitCandidateIndex >= explorer.roomExitCandidates.size()) return false;
        int[] active = explorer.activeRoomExit = explorer.roomExitCandidates.get(explorer.roomExitCandidateIndex);
        // This search targets the candidate's first coordinate triple, whereas room entry walks to
        // the second one.
        explorer.returnJoinSearch = new GroundPathfinder.Search(explorer.walkingTerrain(mc.field_71441_e), (int)Math.floor(mc.field_71439_g.field_70165_t),
                (int)Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), (int)Math.floor(mc.field_71439_g.field_70161_v), active[0], active[1],
                active[2], LootGameSolverConfig.explorationRange);
        explorer.roomExitPlanning = true;
        explorer.roomExitNeedsResume = false;
        // Marks the run as a return after which searching resumes.
        explorer.returning = true;
        explorer.returnAvailable = false;
        explorer.resumeSearchAfterReturn = true;
        explorer.walking = true;
        explorer.searching = false;
        explorer.digging = false;
        explorer.route.clear();
        explorer.status = "Finding room exit";
        return true;
    }

    public void appendWaypoint(Explorer explorer, int[] exit, int offset) {
        // Copies the three coordinates starting at offset and skips the add when the route already
        // ends at that position, so identical consecutive waypoints never stack.
        int[] point = {exit[offset], exit[offset + 1], exit[offset + 2]};
        if (explorer.route.isEmpty() || !ExplorerGeometry.samePosition(explorer.route.get(explorer.route.size() - 1), point)) explorer.route.add(point);
    }

    public static boolean clearableExitColumn(World world, Explorer explorer, int x, int y, int z) {
        // The block under the column must be loaded and pass func_149721_r. The feet and head
        // cells must then be loaded, not a contact hazard, not liquid, and either passable or
        // excavatable.
        if (!world.func_72899_e(x, y - 1, z) || !world.func_147439_a(x, y - 1, z).func_149721_r()) return false;
        for (int ny = y; ny <= y + 1; ++ny) {
            if (!world.func_72899_e(x, ny, z)) return false;
            Block block = world.func_147439_a(x, ny, z);
            if (ContactHazards.dangerous(block, world.func_72805_g(x, ny, z)) || block.func_149688_o().func_76224_d()) return false;
            if (!ExplorerTerrain.passable(world, x, ny, z) && !explorer.excavationTerrain.excavatable(world, x, ny, z)) return false;
        }
        return true;
    }

    public boolean clearObstruction(Minecraft mc, Explorer explorer, int[] node, int x, int y, int z) {
        World world = mc.field_71441_e;
        // When the node is higher than y, the block two above y is mined first to give head room
        // for the step up. Falling blocks are left in place.
        if (node[1] > y && !ExplorerTerrain.passable(world, x, y + 2, z)) {
            Block block = world.func_147439_a(x, y + 2, z);
            if (!(block instanceof BlockFalling) && explorer.excavationTerrain.excavatable(world, x, y + 2, z)) {
                return explorer.minePlannedBlock(mc, x, y + 2, z, y + 2);
            }
        }
        // Nothing more to clear when the node is in the same column.
        if (node[0] == x && node[2] == z) return false;
        // Checks the node's head cell, then its feet cell. The first solid one decides the result
        // and is mined only if it is not a hazard and is excavatable. If both cells are passable
        // the method returns false.
        for (int ny = node[1] + 1; ny >= node[1]; --ny) {
            if (ExplorerTerrain.passable(world, node[0], ny, node[2])) continue;
            Block block = world.func_147439_a(node[0], ny, node[2]);
            return !ContactHazards.dangerous(block, world.func_72805_g(node[0], ny, node[2]))
                    && explorer.excavationTerrain.excavatable(world, node[0], ny, node[2])
                    && explorer.minePlannedBlock(mc, node[0], ny, node[2], node[1]);
        }
        return false;
    }

    public boolean planRoofEscape(Minecraft mc, Explorer explorer) {
        // Skipped while already returning or digging a return, or when there is no target or known
        // structure.
        if (explorer.target == null || explorer.knownStructure == null || explorer.returnDigging || explorer.returning) return false;
        int px = (int)Math.floor(mc.field_71439_g.field_70165_t), py = (int)Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), pz = (int)Math.floor(mc.field_71439_g.field_70161_v);
        // Applies only when the feet are more than 3 blocks above the target's y and the block
        // underneath is a dungeon wall.
        if (py <= explorer.target.field_145848_d + 3 || !ExplorerTerrain.isDungeonWall(mc.field_71441_e, px, py - 1, pz)) return false;
        int[] room = explorer.roomGeometry.dungeonRoomBounds(mc.field_71441_e, px, py, pz, explorer.ticks);
        if (room == null || px <= room[0] || px >= room[1] || pz <= room[2] || pz >= room[3]) return false;
        // Four goals, each three blocks beyond one wall, level with the player and lined up with
        // the player's column or row.
        int[][] outside = {{room[0] - 3, py, pz}, {room[1] + 3, py, pz}, {px, py, room[2] - 3}, {px, py, room[3] + 3}};
        int[] best = outside[0];
        // Picks the goal with the smallest Manhattan distance and keeps the earlier one on ties.
        // In a room spanning x 0..10 and z 0..10 with the player at x 2, z 5, the goal (-3, 5)
        // scores 5, against 11, 8 and 8 for the others.
        for (int[] exit : outside) if (Math.abs(exit[0] - px) + Math.abs(exit[2] - pz) < Math.abs(best[0] - px) + Math.abs(best[2] - pz)) best = exit;
        explorer.roofEscapeGoal = best;
        // Resets excavation planning so the digging logic plans afresh toward roofEscapeGoal.
        explorer.excavationRoute.clear();
        explorer.excavationSearch = null;
        explorer.excavationReplans = 0;
        explorer.digging = true;
        explorer.entranceSelected = true;
        explorer.status = "Planning a safe route off the roof to a side wall";
        return true;
    }

    private static double exitMouthDistance(int[] candidate, int[] mouth) {
        if (mouth == null || candidate == null) return Double.MAX_VALUE;
        // Candidates with more than three values are measured by their second triple, shorter ones
        // by their first.
        int cx = candidate.length > 3 ? candidate[3] : candidate[0];
        int cz = candidate.length > 5 ? candidate[5] : candidate[2];
        return Math.hypot(cx - mouth[0], cz - mouth[2]);
    }

    private int[] savedRoomMouth(Explorer explorer, int[] room) {
        // Walks the trail from newest to oldest and returns the first point that is within one
        // block of an x wall or z wall line and within the room's span on the other axis. With no
        // such point, the newest trail point is used.
        for (int i = explorer.trail.points.size() - 1; i >= 0; --i) {
            int[] point = explorer.trail.points.pointAt(i);
            boolean sideX = (Math.abs(point[0] - room[0]) <= 1 || Math.abs(point[0] - room[1]) <= 1) && point[2] >= room[2] && point[2] <= room[3];
            boolean sideZ = (Math.abs(point[2] - room[2]) <= 1 || Math.abs(point[2] - room[3]) <= 1) && point[0] >= room[0] && point[0] <= room[1];
            if (sideX || sideZ) return point;
        }
        return explorer.trail.points.pointAt(explorer.trail.points.size() - 1);
    }
}
