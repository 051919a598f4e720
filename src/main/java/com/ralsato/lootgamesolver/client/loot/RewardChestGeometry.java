/*
 * Scans block positions around a chest or around the client's own entity to answer three
 * questions: which side of a chest column to step out through, whether a chest sits just ahead in
 * a movement direction, and whether the current spot is ringed by chests. exitDirection and
 * isRewardChestPit share isRewardChest as their chest test. rewardChestAhead and isRewardChestPit
 * read the world and entity from the Minecraft instance and turn entity coordinates into block
 * coordinates with Math.floor. The class holds no state.
 */
package com.ralsato.lootgamesolver.client.loot;

import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import net.minecraft.block.Block;
import net.minecraft.block.BlockChest;
import net.minecraft.client.Minecraft;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

/** Pure reward-chest scans plus the client-world wrappers that geometry drives. */
public final class RewardChestGeometry {
    private RewardChestGeometry() {
    }

    /**
     * Picks one of the four axis steps whose neighbour is a reward chest with a passable block
     * above it, while the block two above the origin column is also passable. That last check does
     * not depend on the direction, so when it fails the result is null. Among the qualifying steps
     * it picks the one nearest anchor's [0] and [2]. Ties and a null anchor keep the earliest step
     * in +x, -x, +z, -z order, because the comparison is strict. Example: cx=10, cz=5, anchor {12,
     * _, 5} gives +x (distance 1) over -x (distance 3).
     */
    public static int[] exitDirection(World world, int cx, int chestY, int cz, int[] anchor) {
        int[][] directions = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        int[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int[] direction : directions) {
            int nx = cx + direction[0];
            int nz = cz + direction[1];
            if (!isRewardChest(world, nx, chestY, nz)
                    || !ExplorerTerrain.passable(world, nx, chestY + 1, nz)
                    || !ExplorerTerrain.passable(world, cx, chestY + 2, cz)) {
                continue;
            }
            double distance = anchor == null ? 0.0 : Math.hypot(nx - anchor[0], nz - anchor[2]);
            if (distance < bestDistance) {
                best = direction;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * The && short-circuits, so the block is fetched only after func_72899_e passes.
     */
    public static boolean isRewardChest(World world, int x, int y, int z) {
        return world.func_72899_e(x, y, z) && world.func_147439_a(x, y, z) instanceof BlockChest;
    }

    public static boolean rewardChestAhead(Minecraft minecraft, double dx, double dz) {
        // A squared length under 0.001 (length below about 0.03) counts as no movement.
        if (!minecraft.field_71439_g.field_70122_E || dx * dx + dz * dz < 0.001) {
            return false;
        }
        int pcx = (int) Math.floor(minecraft.field_71439_g.field_70165_t);
        int feetY = (int) Math.floor(minecraft.field_71439_g.field_70121_D.field_72338_b);
        int pcz = (int) Math.floor(minecraft.field_71439_g.field_70161_v);
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                Block block = minecraft.field_71441_e.func_147439_a(pcx + ox, feetY, pcz + oz);
                if (!(block instanceof BlockChest)) {
                    continue;
                }
                double ex = pcx + ox + 0.5 - minecraft.field_71439_g.field_70165_t;
                double ez = pcz + oz + 0.5 - minecraft.field_71439_g.field_70161_v;
                // A chest only counts if its centre lies in front of the movement direction
                // (positive dot product) and within 1.5 blocks (1.5² = 2.25).
                if (ex * dx + ez * dz <= 0.0 || ex * ex + ez * ez > 2.25) {
                    continue;
                }
                AxisAlignedBB box = block.func_149668_a(minecraft.field_71441_e, pcx + ox, feetY, pcz + oz);
                // The gap between the chest box's field_72337_e and the feet field_72338_b must
                // lie in (0.45, 1.0]. For example, 0.875 passes and 0.4 fails. Null boxes are
                // skipped.
                if (box != null && box.field_72337_e - minecraft.field_71439_g.field_70121_D.field_72338_b > 0.45
                        && box.field_72337_e - minecraft.field_71439_g.field_70121_D.field_72338_b <= 1.0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the eight surrounding columns, four axis and four diagonal, that hold a chest at feet
     * level or one above whose box field_72337_e rises more than 0.3 over the feet. Three or more
     * means true: chests east, west and north pass, but two do not.
     */
    public static boolean isRewardChestPit(Minecraft minecraft) {
        if (minecraft == null || minecraft.field_71439_g == null || minecraft.field_71441_e == null) {
            return false;
        }
        int cx = (int) Math.floor(minecraft.field_71439_g.field_70165_t);
        int feetY = (int) Math.floor(minecraft.field_71439_g.field_70121_D.field_72338_b);
        int cz = (int) Math.floor(minecraft.field_71439_g.field_70161_v);
        int chests = 0;
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        for (int[] dir : dirs) {
            boolean chest = false;
            // The loop stops at the first matching layer, so each column adds at most one to the
            // count.
            for (int dy = 0; dy <= 1 && !chest; dy++) {
                int x = cx + dir[0];
                int y = feetY + dy;
                int z = cz + dir[1];
                if (isRewardChest(minecraft.field_71441_e, x, y, z)) {
                    AxisAlignedBB box = minecraft.field_71441_e.func_147439_a(x, y, z)
                            .func_149668_a(minecraft.field_71441_e, x, y, z);
                    chest = box != null && box.field_72337_e > minecraft.field_71439_g.field_70121_D.field_72338_b + 0.3;
                }
            }
            if (chest) {
                chests++;
            }
        }
        return chests >= 3;
    }

}
