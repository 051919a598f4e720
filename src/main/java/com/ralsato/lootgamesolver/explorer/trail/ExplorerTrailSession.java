/*
 * Holds one explorer's access trail in memory, bound to a structure position, world and dimension,
 * and writes it to or removes it from an AccessTrailStore. dirty marks unsaved changes, and
 * lastSaveTick throttles unforced saves.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import java.io.File;
import java.io.IOException;

public final class ExplorerTrailSession {
    public final AccessTrail points = new AccessTrail();
    public final AccessTrailStore store;
    public int[] target;
    public String worldId;
    public int dimension;
    public int lastSaveTick;
    public boolean dirty;
    public boolean excavating;

    public ExplorerTrailSession(File file) { this.store = new AccessTrailStore(file); }

    public boolean persist(boolean force, int ticks) {
        // Having nothing to save counts as success. For example, with lastSaveTick 40, an unforced
        // call at tick 45 returns true without writing, and one at tick 50 saves.
        if (!dirty || target == null || worldId == null || points.size() < 2) return true;
        if (!force && ticks - lastSaveTick < 10) return true;
        try {
            store.save(worldId, dimension, target[0], target[1], target[2], points.snapshot());
            dirty = false;
            lastSaveTick = ticks;
            return true;
        } catch (IOException ignored) { return false; }
    }

    public boolean removePersisted() {
        if (target == null || worldId == null) return true;
        try {
            store.remove(worldId, dimension, target[0], target[1], target[2]);
            dirty = false;
            return true;
        } catch (IOException ignored) { return false; }
    }
}
