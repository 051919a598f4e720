/*
 * Fixed limits that decide whether a walk may go deep below the surface, and whether a height
 * change needs a jump or is within reach.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

/** Surface-travel and climbing limits of the explorer's own walking. */
public final class NavigationSurfacePolicy {
    /** A surface start stays within this many blocks below the height map. */
    private static final int SURFACE_DEPTH = 6;
    /** Within this Manhattan distance of the goal column a structure approach may go deeper. */
    private static final int APPROACH_RADIUS = 32;
    /** Highest rise a jump reaches. */
    private static final double JUMP_RISE = 1.25;

    private NavigationSurfacePolicy() {}

    /** Keeps walks that started on the surface on it, except on protected trips and a structure's final descent. */
    public static boolean allow(boolean surfaceStart, boolean protectedJourney, boolean structureApproach,
            int surfaceY, int y, int x, int z, int goalX, int goalZ) {
        // With a height map of 70, y 64 is 6 below and allowed; y 63 is allowed only on a
        // structure approach within 32 blocks (Manhattan) of the goal column.
        if (!surfaceStart || protectedJourney || surfaceY - y <= SURFACE_DEPTH) return true;
        return structureApproach && Math.abs(x - goalX) + Math.abs(z - goalZ) <= APPROACH_RADIUS;
    }

    /** A rise over half a block (a slab is walked onto) up to jump height. */
    public static boolean needsJump(double feetY, double targetSurfaceY) {
        double rise = targetSurfaceY - feetY;
        // A negative target surface means unknown and asks for no jump; a rise of 0.5 (a slab) is
        // walked, 1.0 is jumped and 1.5 is out of reach.
        return targetSurfaceY >= 0 && rise > 0.55 && rise <= JUMP_RISE;
    }

    /** A negative surface is unknown and allowed; drops are bounded by the search. */
    public static boolean reachableRise(double fromSurfaceY, double toSurfaceY) {
        return fromSurfaceY < 0 || toSurfaceY < 0 || toSurfaceY - fromSurfaceY <= JUMP_RISE;
    }
}
