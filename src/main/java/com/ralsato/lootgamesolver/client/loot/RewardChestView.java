/*
 * Finds a standing spot near a chest from which the chest can be seen, then asks the Explorer to
 * move there. findAndMove lists floor blocks in square rings around the chest and filters them
 * through the caller's failedViews, the ExplorerTerrain checks and visibleChest from a computed
 * eye point. It then sorts the survivors and tries each in turn. failedViews belongs to the caller
 * and is emptied when no candidate works.
 */
package com.ralsato.lootgamesolver.client.loot;

import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public final class RewardChestView {
    private RewardChestView() {
    }

    /**
     * Casts rays from eye to 36 sample points inside the chest's block cell (4 heights × 3 × 3).
     * It returns the first hit with field_72310_e 1 at once, or else the first other hit on the
     * chest, or null.
     */
    public static MovingObjectPosition visibleChest(Minecraft minecraft, Vec3 eye, int[] chest) {
        MovingObjectPosition sideHit = null;
        double[] yOffsets = {0.875, 0.8, 0.5, 0.2};
        double[] horizontalOffsets = {0.5, 0.3, 0.7};
        for (double yOffset : yOffsets) {
            for (double xOffset : horizontalOffsets) {
                for (double zOffset : horizontalOffsets) {
                    Vec3 point = Vec3.func_72443_a(chest[0] + xOffset, chest[1] + yOffset, chest[2] + zOffset);
                    // Points farther than 16 by func_72436_e are skipped without a ray cast.
                    if (eye.func_72436_e(point) > 16.0) {
                        continue;
                    }
                    MovingObjectPosition hit = minecraft.field_71441_e.func_72933_a(eye, point);
                    // A hit on any other block means the view is blocked.
                    if (hit == null || hit.field_72311_b != chest[0] || hit.field_72312_c != chest[1] || hit.field_72309_d != chest[2]) {
                        continue;
                    }
                    if (hit.field_72310_e == 1) {
                        return hit;
                    }
                    if (sideHit == null) {
                        sideHit = hit;
                    }
                }
            }
        }
        return sideHit;
    }

    /**
     * Each candidate is a floor block at chest[1]-1 or chest[1]; the stand position is one above
     * it, and the eye sits func_70047_e higher.
     */
    public static int[] findAndMove(Minecraft minecraft, Explorer exploration, int[] chest, int[] near, List<int[]> failedViews) {
        List<int[]> candidates = new ArrayList<>();
        for (int y = chest[1] - 1; y <= chest[1]; y++) {
            for (int radius = 1; radius <= 3; radius++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Keeping only offsets with Chebyshev distance equal to radius visits each
                        // offset once across radii 1 to 3.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                            continue;
                        }
                        int x = chest[0] + dx;
                        int z = chest[2] + dz;
                        // This drops ring corners beyond a Euclidean radius of 3. For example,
                        // (3,1) gives 10 and is dropped, while (2,2) gives 8 and is kept.
                        if (dx * dx + dz * dz > 9
                                || isChest(minecraft.field_71441_e, x, y, z)
                                || isChest(minecraft.field_71441_e, x, y + 1, z)) {
                            continue;
                        }
                        boolean explicitlyFailed = false;
                        for (int[] failed : failedViews) {
                            if (failed[0] == x && failed[1] == y && failed[2] == z) {
                                explicitlyFailed = true;
                                break;
                            }
                        }
                        if (explicitlyFailed
                                || !ExplorerTerrain.puzzleCenterStandable(minecraft.field_71441_e, x, y + 1, z)
                                || !ExplorerTerrain.safe(minecraft.field_71441_e, x, y + 1, z)) {
                            continue;
                        }
                        Vec3 eye = Vec3.func_72443_a(x + 0.5,
                                y + 1.0 + minecraft.field_71439_g.func_70047_e(),
                                z + 0.5);
                        if (visibleChest(minecraft, eye, chest) != null) {
                            candidates.add(new int[]{x, y, z});
                        }
                    }
                }
            }
        }
        // Sorted by squared distance from the entity to the stand point, ties broken by Manhattan
        // distance to the chest.
        candidates.sort((a, b) -> {
            int aGoal = Math.abs(a[0] - chest[0]) + Math.abs(a[2] - chest[2]);
            int bGoal = Math.abs(b[0] - chest[0]) + Math.abs(b[2] - chest[2]);
            int distance = Double.compare(minecraft.field_71439_g.func_70092_e(a[0] + 0.5, a[1] + 1.0, a[2] + 0.5),
                    minecraft.field_71439_g.func_70092_e(b[0] + 0.5, b[1] + 1.0, b[2] + 0.5));
            return distance != 0 ? distance : Integer.compare(aGoal, bGoal);
        });
        for (int[] candidate : candidates) {
            if (exploration.moveToRewardView(minecraft, candidate)) {
                return candidate;
            }
        }
        // Clearing the list lets positions that failed before be tried again on the next call. The
        // list must therefore be mutable.
        failedViews.clear();
        return null;
    }

    /**
     * Tests the tile entity, unlike isRewardChest, which tests the block class.
     */
    private static boolean isChest(World world, int x, int y, int z) {
        return world.func_147438_o(x, y, z) instanceof TileEntityChest;
    }

}
