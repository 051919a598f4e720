package com.ralsato.lootgamesolver.explorer.excavation;

/** Distance and direction rules for excavation. */
public final class ExcavationPolicy {
    public static final double MIN_ENTRANCE_RADIUS = 13.0;
    public static final double MAX_ENTRANCE_RADIUS = 36.0;

    /**
     * The goal must be more than 2 blocks below and within a Manhattan distance of 32.
     */
    public static boolean shouldApproach(double x, double y, double z, int gx, int gy, int gz) {
        return gy < y - 2.0 && Math.abs(x - gx) + Math.abs(z - gz) <= 32.0;
    }
    /** One block lower when standing more than one block above the board. */
    public static int destinationY(int y, int tileY) {
        return y > tileY + 1 ? y - 1 : y;
    }
    /**
     * The entrance must lie in a ring 13 to 36 blocks from the goal horizontally.
     */
    public static boolean preferredEntrance(double x, double z, int gx, int gz) {
        double radius = Math.hypot(x - gx, z - gz);
        return radius >= MIN_ENTRANCE_RADIUS && radius <= MAX_ENTRANCE_RADIUS;
    }
    /**
     * Same as preferredEntrance, but with the outer radius cut to 18.
     */
    public static boolean closeEntrance(double x, double z, int gx, int gz) {
        double radius = Math.hypot(x - gx, z - gz);
        return radius >= MIN_ENTRANCE_RADIUS && radius <= 18.0;
    }
    public static boolean beside(int x, int z, int nx, int nz) {
        return Math.abs(nx - x) + Math.abs(nz - z) == 1;
    }
    /** Cardinal directions toward the target, the dominant axis first. */
    public static int[][] approachDirections(int x, int z, int gx, int gz) {
        int dx = Integer.signum(gx - x), dz = Integer.signum(gz - z);
        // An aligned target gives one direction, and the same column gives none.
        if (dx == 0) return dz == 0 ? new int[0][] : new int[][] { { 0, dz } };
        if (dz == 0) return new int[][] { { dx, 0 } };
        // Ties prefer the X axis.
        return Math.abs(gx - x) >= Math.abs(gz - z)
                ? new int[][] { { dx, 0 }, { 0, dz } } : new int[][] { { 0, dz }, { dx, 0 } };
    }
}
