/*
 * Holds the mod's settings as static fields read across the client, fills them from a Forge
 * Configuration file in load, and writes some of them back whenever a setter changes one. load
 * must run before any setter can persist, since save does nothing while no Configuration is held;
 * until then the fields keep their defaults. Only the properties built by prop are rewritten by
 * save, so every other key keeps what load read from the file.
 */
package com.ralsato.lootgamesolver.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

import org.lwjgl.input.Keyboard;

/**
 * The mod's settings, loaded from config/lootgamesolver.cfg. Each setter persists its value at
 * once, so changes made through /lgs or a key survive a restart.
 */
public final class LootGameSolverConfig {

    /**
     * Defaults used until load replaces them from the file.
     */
    public static boolean enabled = true;
    public static boolean explorationEnabled = true;
    public static boolean staircaseEnabled = true;
    public static boolean caveMode = false;
    public static int explorationRange = 256;
    public static int spiralWidth = 3;
    public static boolean showOverlay = true;
    public static int solveKey = Keyboard.KEY_K;
    public static int overlayKey = Keyboard.KEY_O;
    public static boolean storageEnabled = false;
    public static String storageWorld = "";
    public static String storageDestination = "";
    /**
     * Empty rather than null so callers can iterate without a check; setStorageTargets keeps it
     * non-null.
     */
    public static String[] storageTargets = new String[0];

    /**
     * Null until load; save checks it before writing.
     */
    private static Configuration config;

    private LootGameSolverConfig() {
    }

    public static void load(File file) {
        config = new Configuration(file);
        String c = Configuration.CATEGORY_GENERAL;
        // Each get adds the key with its default and comment when the file lacks it, then returns
        // the stored value.
        enabled = config.get(c, "enabled", true, "Master switch for exploration").getBoolean();
        explorationEnabled = config.get(c, "explorationEnabled", true, "Allow structure exploration").getBoolean();
        staircaseEnabled = config.get(c, "staircaseEnabled", true, "Dig staircases to reach and leave structures").getBoolean();
        caveMode = prop("caveMode").getBoolean();
        // Clamped after reading: a range of 0 or less becomes 1 and a width below 2 becomes 2, but
        // the clamped value is never written back to the file.
        explorationRange = Math.max(1, config.get(c, "explorationRange", 256, "Route search range in blocks").getInt());
        spiralWidth = Math.max(2, config.get(c, "spiralWidth", 3, "Width of dug spiral staircases (at least 2)").getInt());
        showOverlay = prop("showOverlay").getBoolean();
        solveKey = config.get(c, "solveKey", Keyboard.KEY_K, "Default key code of the solve binding").getInt();
        overlayKey = config.get(c, "overlayKey", Keyboard.KEY_O, "Default key code of the overlay binding").getInt();
        storageEnabled = prop("storageEnabled").getBoolean();
        storageWorld = prop("storageWorld").getString();
        storageDestination = prop("storageDestination").getString();
        storageTargets = prop("storageTargets").getStringList();
        // Writes the file so keys and comments added on this run are saved.
        config.save();
    }

    /** The properties that setters write, with their defaults. */
    private static Property prop(String key) {
        String c = Configuration.CATEGORY_GENERAL;
        // Defaults and comments live only here, so load and save build each property the same way;
        // any key not listed, storageTargets included, falls to the string list case.
        switch (key) {
            case "caveMode": return config.get(c, key, false, "Allow routes through caves instead of preferring the surface");
            case "showOverlay": return config.get(c, key, true, "Show the HUD and world overlay");
            case "storageEnabled": return config.get(c, key, false, "Allow storage recovery trips");
            case "storageWorld": return config.get(c, key, "", "World the storage destination belongs to");
            case "storageDestination": return config.get(c, key, "", "/home or /warp <name>");
            default: return config.get(c, key, new String[0], "Marked storage: block:dim:x:y:z or entity:dim:uuid");
        }
    }

    private static void save() {
        if (config != null) {
            // Only these six values are written back; settings such as explorationRange are never
            // saved from memory.
            prop("caveMode").set(caveMode);
            prop("showOverlay").set(showOverlay);
            prop("storageEnabled").set(storageEnabled);
            prop("storageWorld").set(storageWorld);
            prop("storageDestination").set(storageDestination);
            prop("storageTargets").set(storageTargets);
            config.save();
        }
    }

    public static void setCaveMode(boolean value) {
        caveMode = value;
        save();
    }

    public static void setOverlayVisible(boolean value) {
        showOverlay = value;
        save();
    }

    public static void setStorageEnabled(boolean value) {
        storageEnabled = value;
        save();
    }

    public static void setStorageDestination(String world, String destination) {
        // Null becomes an empty string, the same as the property's default.
        storageWorld = world == null ? "" : world;
        storageDestination = destination == null ? "" : destination;
        save();
    }

    public static void setStorageTargets(String[] targets) {
        // The array is cloned so later changes to the caller's array cannot alter the stored
        // setting without a save.
        storageTargets = targets == null ? new String[0] : targets.clone();
        save();
    }
}
