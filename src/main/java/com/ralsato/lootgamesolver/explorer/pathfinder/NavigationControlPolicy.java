/*
 * Decides, from the player's movement, sneak and jump keys, whether any manual input is held; one
 * pressed key is enough.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

/** When the player's own keys take the controls back from the explorer. */
public final class NavigationControlPolicy {
    private NavigationControlPolicy() {}

    public static boolean hasManualMovement(boolean forward, boolean back, boolean left, boolean right, boolean sneak, boolean jump) {
        return forward || back || left || right || sneak || jump;
    }
}
