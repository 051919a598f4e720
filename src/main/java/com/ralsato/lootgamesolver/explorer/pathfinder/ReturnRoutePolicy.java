package com.ralsato.lootgamesolver.explorer.pathfinder;

import java.util.List;
import java.util.function.Predicate;

/** Pure decisions used while returning along a saved access route. */
public final class ReturnRoutePolicy {
    private ReturnRoutePolicy() {}

    /** A saved-trail join continues while the saved route still has points. */
    public static boolean shouldContinueSavedTrailJoin(boolean rejoiningSavedTrail, List<int[]> savedRoute) {
        return rejoiningSavedTrail && savedRoute != null && !savedRoute.isEmpty();
    }

    /** Returns the first checkpoint index from {@code firstIndex} (at least 1) that passes
     *  {@code isSafe}, or -1 if there is none. */
    public static int nextSafeCheckpoint(List<int[]> route, int firstIndex, Predicate<int[]> isSafe) {
        if (route == null || isSafe == null) return -1;
        // Index 0 is never tested. A firstIndex below 1 starts the scan at 1.
        for (int i = Math.max(1, firstIndex); i < route.size(); i++) {
            if (isSafe.test(route.get(i))) return i;
        }
        return -1;
    }
}
