/*
 * Static helpers the explorer shares. They pack a block position into one long, compare and append
 * route points by position only, read the vertical trend at the start of a route, and score
 * entrance candidates.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import java.util.List;

/** Block keys and route-point comparisons shared by the explorer. */
public final class ExplorerGeometry {
    private ExplorerGeometry() {}

    /** 26 bits of x and z, 12 of y; never Long.MIN_VALUE (the "none" key) inside the world border. */
    public static long supportKey(int x, int y, int z) {
        // x and z keep their low 26 bits and y its low 12, with negative values wrapping in two's
        // complement. For example, (1, 2, 3) gives 1<<38 | 3<<12 | 2. Positions that differ only
        // above those bits share a key.
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    /** Compares x, y and z only, so a 4th route flag is ignored. */
    public static boolean samePosition(int[] a, int[] b) {
        return a != null && b != null && a.length >= 3 && b.length >= 3 && a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
    }

    public static void appendRoutePoint(List<int[]> route, int[] point) {
        // A point at the same position as the last one is skipped. The stored point is a clone, so
        // later changes to the caller's array do not alter the route.
        if (route.isEmpty() || !samePosition(route.get(route.size() - 1), point)) route.add(point.clone());
    }

    /** +1 when the next few route points climb, -1 when they descend, 0 when level. */
    public static int staircaseDirection(List<int[]> route, int currentY) {
        // Only the first four points are read, and the first one whose y differs from currentY
        // decides the direction.
        for (int i = 0; i < route.size() && i < 4; i++) {
            int dy = route.get(i)[1] - currentY;
            if (dy != 0) return dy > 0 ? 1 : -1;
        }
        return 0;
    }

    /** Lower is better: the walk to the entrance plus twice the tunnel from it to the target. */
    public static double entranceScore(int[] candidate, double px, double pz, int tx, int tz) {
        double cx = candidate[0] + 0.5, cz = candidate[2] + 0.5;
        // Example: a candidate at block (0, _, 0) has its centre at (0.5, 0.5). With the player at
        // (3.5, 4.5) the walk is 5. With the target at (0, _, 3) the tunnel is 3, so the score is
        // 5 + 2*3 = 11.
        return Math.hypot(cx - px, cz - pz) + 2.0 * Math.hypot(cx - (tx + 0.5), cz - (tz + 0.5));
    }
}
