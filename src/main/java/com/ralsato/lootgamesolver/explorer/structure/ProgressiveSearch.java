/*
 * Produces points further and further out along one horizontal heading, spaced evenly, until an
 * optional distance limit is passed.
 */
package com.ralsato.lootgamesolver.explorer.structure;

public final class ProgressiveSearch {
    private final int x, z, limit, stepDistance;
    private final double dirX, dirZ;
    private int step;

    public ProgressiveSearch(int centerX, int centerZ, int distanceLimit) { this(centerX, centerZ, 0f, distanceLimit, 64); }
    public ProgressiveSearch(int centerX, int centerZ, float yaw, int distanceLimit) { this(centerX, centerZ, yaw, distanceLimit, 64); }
    /**
     * Spacing of zero or less falls back to 64. Yaw 0 gives heading (0, 1), and yaw 90 gives
     * roughly (-1, 0).
     */
    public ProgressiveSearch(int centerX, int centerZ, float yaw, int distanceLimit, int spacing) {
        x = centerX; z = centerZ; limit = distanceLimit; stepDistance = spacing > 0 ? spacing : 64;
        double r = Math.toRadians(yaw); double dx = -Math.sin(r), dz = Math.cos(r), len = Math.hypot(dx, dz);
        if (len < 0.0001) { dirX = 0; dirZ = 1; } else { dirX = dx / len; dirZ = dz / len; }
    }
    /**
     * Center (100, 200), yaw 0, spacing 64, limit 150: the calls give (100, 264), then (100, 328),
     * then null, since 192 is over 150. A limit of zero or less never ends the search.
     */
    public int[] next() { step++; int distance = step * stepDistance; if (limit > 0 && distance > limit) return null; return new int[] { (int) Math.round(x + dirX * distance), (int) Math.round(z + dirZ * distance) }; }
}
