/*
 * Wraps a GroundPathfinder.Search in exit mode to find the nearest cell the caller marks as an
 * exit, mapping its exit check onto the checkpoint check. The search is capped at 48 blocks from
 * the start and 4096 closed cells. It runs in slices through advance before path is read.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Flood over the connected walkable cells around the start, with the ground moves of
 * {@link GroundPathfinder}, to the nearest exit cell. Bounded, so an enclosed pocket ends empty.
 */
public final class OpenExitSearch {
    public interface Terrain {
        boolean stand(int x, int y, int z);
        boolean clear(int x, int y, int z);
        boolean exit(int x, int y, int z);
    }

    private final GroundPathfinder.Search search;

    public OpenExitSearch(Terrain terrain, int sx, int sy, int sz) {
        // The goal coordinates repeat the start and are ignored in exit mode; no extra or
        // transition costs apply, so nearest means cheapest to walk.
        search = new GroundPathfinder.Search(new GroundPathfinder.Terrain() {
            public boolean stand(int x, int y, int z) { return terrain.stand(x, y, z); }
            public boolean clear(int x, int y, int z) { return terrain.clear(x, y, z); }
            public boolean checkpoint(int x, int y, int z) { return terrain.exit(x, y, z); }
        }, sx, sy, sz, sx, sy, sz, 48, true, 4096);
    }

    /** At most maxExpansions nodes before the deadline (System.nanoTime); true once finished. */
    public boolean advance(int maxExpansions, long deadlineNanoTime) {
        return search.advance(maxExpansions, deadlineNanoTime);
    }

    /** From the start (left out) to the first exit found; empty when none. */
    public List<int[]> path() {
        // Before the search finishes, or when it ends without an exit, the result is empty.
        return search.reachedGoal() ? search.path() : new ArrayList<>();
    }
}
