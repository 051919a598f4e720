/*
 * Stands in for the player's movement input while the explorer steers: the explorer writes
 * forward, sideways and hop, and each tick's update copies them into the fields the player reads.
 * The replaced input stays in original for the code that removes the proxy.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import net.minecraft.util.MovementInput;

/**
 * Movement input the explorer sets while it steers; the player's own input is kept in original and
 * put back when the proxy is removed.
 */
public class NavigationInput extends MovementInput {
    public final MovementInput original;
    /** Player-frame values in [-1, 1]. */
    public float forward, sideways;
    public boolean hop;

    public NavigationInput(MovementInput original) { this.original = original; }

    /** Called by the player each tick instead of reading the movement keys. */
    @Override public void func_78898_a() {
        // Values outside [-1, 1] are clamped, so a forward of 2 moves no faster than a full key
        // press; the last flag is cleared every tick.
        field_78900_b = Math.max(-1F, Math.min(1F, forward));
        field_78902_a = Math.max(-1F, Math.min(1F, sideways));
        field_78901_c = hop;
        field_78899_d = false;
    }
}
