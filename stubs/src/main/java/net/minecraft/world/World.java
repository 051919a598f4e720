// Stand-in for Minecraft 1.7.10 (net.minecraft.world.World): blocks, metadata and tile entities set by a host (air
// when unset), loaded chunks, a height map, entity lists and a voxel ray trace. No physics, no ticking.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class World implements IBlockAccess {
    /** loadedTileEntityList: kept in step with the tile map */
    public final List<TileEntity> field_147482_g = new ArrayList<>();
    /** loadedEntityList */
    public final List<Entity> field_72996_f = new ArrayList<>();
    /** provider */
    public WorldProvider field_73011_w = new WorldProvider();
    /** isRemote */
    public boolean field_72995_K = true;
    /** host: the world clock (getTotalWorldTime) */
    public long totalTime;

    private final Map<Long, Block> blocks = new HashMap<>();
    private final Map<Long, Integer> metas = new HashMap<>();
    private final Map<Long, TileEntity> tiles = new HashMap<>();
    private final Map<Long, Integer> heights = new HashMap<>();
    private final Set<Long> chunks = new HashSet<>();

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }
    private static long column(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    // ---- host: building the world ----
    public void loadChunk(int cx, int cz) { chunks.add(column(cx, cz)); }

    public void setBlock(int x, int y, int z, Block block) { setBlock(x, y, z, block, 0); }

    /** sets block and metadata (loading its chunk); another block removes the cell's tile entity */
    public void setBlock(int x, int y, int z, Block block, int meta) {
        if (y < 0 || y >= 256) return;
        loadChunk(x >> 4, z >> 4);
        long k = key(x, y, z);
        if (func_147439_a(x, y, z) != (block == null ? Blocks.field_150350_a : block)) setTileEntity(x, y, z, null);
        if (block == null || block == Blocks.field_150350_a) blocks.remove(k); else blocks.put(k, block);
        setMeta(x, y, z, meta);
        int h = func_72976_f(x, z);
        if (func_147439_a(x, y, z).lightOpacity() > 0) {
            if (y >= h) heights.put(column(x, z), y + 1);
        } else if (y == h - 1) {
            int top = y;
            while (top > 0 && func_147439_a(x, top - 1, z).lightOpacity() == 0) top--;
            heights.put(column(x, z), top);
        }
    }

    public void setMeta(int x, int y, int z, int meta) {
        if (meta == 0) metas.remove(key(x, y, z)); else metas.put(key(x, y, z), meta);
    }

    /** puts a tile entity (its coordinates are set to the cell) or removes it (null) */
    public void setTileEntity(int x, int y, int z, TileEntity tile) {
        TileEntity old = tiles.remove(key(x, y, z));
        if (old != null) { field_147482_g.remove(old); old.invalidate(); }
        if (tile == null) return;
        tile.field_145851_c = x; tile.field_145848_d = y; tile.field_145849_e = z;
        tiles.put(key(x, y, z), tile);
        field_147482_g.add(tile);
    }

    public void addEntity(Entity e) { e.worldObj = this; if (!field_72996_f.contains(e)) field_72996_f.add(e); }

    // ---- the game's reads ----
    public Block func_147439_a(int x, int y, int z) {
        Block b = blocks.get(key(x, y, z));
        return b == null || y < 0 || y >= 256 ? Blocks.field_150350_a : b;
    }

    @Override public int func_72805_g(int x, int y, int z) { Integer m = metas.get(key(x, y, z)); return m == null ? 0 : m; }

    public TileEntity func_147438_o(int x, int y, int z) { return y < 0 || y >= 256 ? null : tiles.get(key(x, y, z)); }

    /** blockExists: the chunk is loaded and y is inside the world */
    public boolean func_72899_e(int x, int y, int z) { return y >= 0 && y < 256 && chunks.contains(column(x >> 4, z >> 4)); }

    /** getHeightValue: the y just above the topmost block that stops light (0 for an empty column) */
    public int func_72976_f(int x, int z) { Integer h = heights.get(column(x, z)); return h == null ? 0 : h; }

    /** canBlockSeeTheSky */
    public boolean func_72937_j(int x, int y, int z) { return y >= func_72976_f(x, z); }

    /** getHeight */
    public int func_72800_K() { return 256; }

    /** getTotalWorldTime */
    public long func_82737_E() { return totalTime; }

    /** getChunkProvider */
    public IChunkProvider func_72863_F() { return (cx, cz) -> new Chunk(!chunks.contains(column(cx, cz))); }

    /** rayTraceBlocks: the first block face the segment hits (liquids, air and fire are passed), or null */
    public MovingObjectPosition func_72933_a(Vec3 from, Vec3 to) {
        double x0 = from.field_72450_a, y0 = from.field_72448_b, z0 = from.field_72449_c;
        double dx = to.field_72450_a - x0, dy = to.field_72448_b - y0, dz = to.field_72449_c - z0;
        if (Double.isNaN(x0 + y0 + z0 + dx + dy + dz)) return null;
        int x = (int) Math.floor(x0), y = (int) Math.floor(y0), z = (int) Math.floor(z0);
        int ex = (int) Math.floor(to.field_72450_a), ey = (int) Math.floor(to.field_72448_b), ez = (int) Math.floor(to.field_72449_c);
        // The from vector is left unchanged here; Minecraft's rayTraceBlocks moves that vector
        // along the ray while it steps.
        for (int step = 0; step <= 200; step++) {
            Block b = func_147439_a(x, y, z);
            if (b.canBeHit(func_72805_g(x, y, z))) {
                b.func_149719_a(this, x, y, z);
                MovingObjectPosition hit = rayBox(from, to, x + b.minX, y + b.minY, z + b.minZ, x + b.maxX, y + b.maxY, z + b.maxZ);
                if (hit != null) {
                    hit.field_72311_b = x; hit.field_72312_c = y; hit.field_72309_d = z;
                    return hit;
                }
            }
            if (x == ex && y == ey && z == ez) return null;
            double tx = dx > 0 ? (x + 1 - x0) / dx : dx < 0 ? (x - x0) / dx : Double.MAX_VALUE;
            double ty = dy > 0 ? (y + 1 - y0) / dy : dy < 0 ? (y - y0) / dy : Double.MAX_VALUE;
            double tz = dz > 0 ? (z + 1 - z0) / dz : dz < 0 ? (z - z0) / dz : Double.MAX_VALUE;
            if (Math.min(tx, Math.min(ty, tz)) > 1) return null;
            if (tx <= ty && tx <= tz) x += dx > 0 ? 1 : -1;
            else if (ty <= tz) y += dy > 0 ? 1 : -1;
            else z += dz > 0 ? 1 : -1;
        }
        return null;
    }

    /** the nearest face of the box the segment from->to crosses (side and hit point set, block position 0), or null */
    public static MovingObjectPosition rayBox(Vec3 from, Vec3 to, double x0, double y0, double z0, double x1, double y1, double z1) {
        double[] p = {from.field_72450_a, from.field_72448_b, from.field_72449_c};
        double[] d = {to.field_72450_a - p[0], to.field_72448_b - p[1], to.field_72449_c - p[2]};
        double[] lo = {x0, y0, z0}, hi = {x1, y1, z1};
        int[][] faces = {{4, 5}, {0, 1}, {2, 3}};
        double best = Double.MAX_VALUE;
        int side = -1;
        for (int a = 0; a < 3; a++) {
            if (d[a] * d[a] < 1.0E-7) continue;
            for (int k = 0; k < 2; k++) {
                double t = ((k == 0 ? lo[a] : hi[a]) - p[a]) / d[a];
                if (t < 0 || t > 1 || t >= best) continue;
                boolean inside = true;
                for (int o = 0; o < 3; o++) {
                    double v = p[o] + d[o] * t;
                    if (o != a && (v < lo[o] || v > hi[o])) inside = false;
                }
                if (inside) { best = t; side = faces[a][k]; }
            }
        }
        if (side < 0) return null;
        return new MovingObjectPosition(0, 0, 0, side, Vec3.func_72443_a(p[0] + d[0] * best, p[1] + d[1] * best, p[2] + d[2] * best));
    }

    /** host: the entities whose box the segment crosses, nearest first hit returned (or null) */
    public MovingObjectPosition rayTraceEntities(Vec3 from, Vec3 to, Entity except) {
        MovingObjectPosition best = null;
        for (Entity e : field_72996_f) {
            if (e == except) continue;
            AxisAlignedBB bb = e.field_70121_D;
            MovingObjectPosition hit = rayBox(from, to, bb.field_72340_a, bb.field_72338_b, bb.field_72339_c, bb.field_72336_d, bb.field_72337_e, bb.field_72334_f);
            if (hit != null && (best == null || from.func_72436_e(hit.field_72307_f) < from.func_72436_e(best.field_72307_f))) {
                best = new MovingObjectPosition(e);
                best.field_72307_f = hit.field_72307_f;
            }
        }
        return best;
    }
}
