/*
 * Decides whether a plant block may be cleared on the way. It must be destructible and not in
 * trusted terrain, with hardness from 0 to 1, lie between one below the feet and two above (eight
 * with stacked snow), and sit in the current or the next column.
 */
package com.ralsato.lootgamesolver.explorer.trail;

public final class FoliagePolicy {
    public static boolean canClear(boolean destructiblePlant, boolean trustedTerrain, float hardness,
            int cellX, int cellY, int cellZ, int currentX, int currentFootY, int currentZ,
            int nextX, int nextZ) {
        return canClear(destructiblePlant, trustedTerrain, hardness, cellX, cellY, cellZ, currentX,
                currentFootY, currentZ, nextX, nextZ, false);
    }

    public static boolean canClear(boolean destructiblePlant, boolean trustedTerrain, float hardness,
            int cellX, int cellY, int cellZ, int currentX, int currentFootY, int currentZ,
            int nextX, int nextZ, boolean stackedSnow) {
        // For example, with feet at y 64, cells from y 63 to 66 qualify, or 63 to 72 with stacked
        // snow.
        return destructiblePlant && !trustedTerrain && hardness >= 0.0F && hardness <= 1.0F
                && cellY >= currentFootY - 1 && cellY <= currentFootY + (stackedSnow ? 8 : 2)
                && ((cellX == currentX && cellZ == currentZ) || (cellX == nextX && cellZ == nextZ));
    }
}
