/*
 * Creates and registers the mod's three key bindings in one category and keeps them in static
 * fields for client code to read. Explore is fixed to G; the other two take their default key
 * codes from LootGameSolverConfig.
 */
package com.ralsato.lootgamesolver.client;

import com.ralsato.lootgamesolver.config.LootGameSolverConfig;

import cpw.mods.fml.client.registry.ClientRegistry;

import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;

/** The mod's three key bindings; the solve and overlay keys default to the config's key codes. */
public final class Keybinds {
    private static final String CATEGORY = "key.categories.lootgamesolver";

    /**
     * Null until register runs.
     */
    public static KeyBinding explore;
    public static KeyBinding toggleAutoSolve;
    public static KeyBinding toggleOverlay;

    private Keybinds() {
    }

    /** Call after the config is loaded. */
    public static void register() {
        explore = new KeyBinding("key.lootgamesolver.explore", Keyboard.KEY_G, CATEGORY);
        // The config's key code is read once here as an int, so a later config change does not
        // alter these defaults.
        toggleAutoSolve = new KeyBinding("key.lootgamesolver.toggleAutoSolve", LootGameSolverConfig.solveKey, CATEGORY);
        toggleOverlay = new KeyBinding("key.lootgamesolver.toggleOverlay", LootGameSolverConfig.overlayKey, CATEGORY);
        ClientRegistry.registerKeyBinding(explore);
        ClientRegistry.registerKeyBinding(toggleAutoSolve);
        ClientRegistry.registerKeyBinding(toggleOverlay);
    }
}
