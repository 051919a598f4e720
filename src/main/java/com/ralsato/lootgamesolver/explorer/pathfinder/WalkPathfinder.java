package com.ralsato.lootgamesolver.explorer.pathfinder;

import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Ground walking pathfinder coordination state: holds the current
 * {@link GroundPathfinder} searches and starts or discards them.
 */
public final class WalkPathfinder {
    public GroundPathfinder.Search walkingSearch;
    public GroundPathfinder.Search continuationSearch;
    /**
     * Only X and Z of the continuation target are kept. Its Y is not stored.
     */
    public int continuationX, continuationZ;
    public boolean needsResume;

    public void reset() {
        walkingSearch = null;
        continuationSearch = null;
        continuationX = 0; continuationZ = 0;
        needsResume = false;
    }

    /** Begins a fresh bounded ground path and clears any suspended resume. */
    public void start(GroundPathfinder.Terrain terrain, int sx, int sy, int sz,
                      int tx, int ty, int tz, int range) {
        walkingSearch = new GroundPathfinder.Search(terrain, sx, sy, sz, tx, ty, tz, range);
        // Starting a fresh walk clears needsResume. startContinuation leaves both walkingSearch
        // and needsResume unchanged.
        needsResume = false;
    }

    /** Records the continuation target and starts a search toward it. */
    public void startContinuation(GroundPathfinder.Terrain terrain, int sx, int sy, int sz,
                                  int tx, int ty, int tz, int range) {
        continuationX = tx;
        continuationZ = tz;
        continuationSearch = new GroundPathfinder.Search(terrain, sx, sy, sz, tx, ty, tz, range);
    }

    public boolean active() { return walkingSearch != null; }
    public boolean continuationActive() { return continuationSearch != null; }

    /**
     * Only the final point is checked for solid ground; intermediate points and step sizes are not
     * checked. Null or empty input gives false.
     */
    public boolean routeWalkable(Minecraft minecraft, List<int[]> route) {
        if (minecraft == null || minecraft.field_71441_e == null || route == null || route.isEmpty()) return false;
        int[] goal = route.get(route.size() - 1);
        return ExplorerTerrain.solidCheckpoint(minecraft.field_71441_e, goal[0], goal[1], goal[2]);
    }
}
