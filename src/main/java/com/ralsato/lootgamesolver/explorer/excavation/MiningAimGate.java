package com.ralsato.lootgamesolver.explorer.excavation;

/** Requires the crosshair to be on the target block, within reach and aligned in yaw and pitch. */
public final class MiningAimGate {
    private int x, y, z, stable; private boolean initialized;
    public boolean ready(int px, int py, int pz, boolean aligned, double distance,
            double limit, float yawError, float pitchError) {
        // A new target clears the stable count.
        if (!initialized || x != px || y != py || z != pz) { x = px; y = py; z = pz; stable = 0; initialized = true; }
        if (!aligned || distance > limit || Math.abs(yawError) > 2f || Math.abs(pitchError) > 2f) { stable = 0; return false; }
        // One aligned tick within 2 degrees and within reach is enough.
        return ++stable >= 1;
    }
    public void reset() { initialized = false; stable = 0; }
}
