// Stand-in for Minecraft 1.7.10 (net.minecraft.util.StatCollector): translation; no lang files are loaded, so a key
// translates to itself unless a host put a text for it.
package net.minecraft.util;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class StatCollector {
    /** host: key -> translated text */
    public static final Map<String, String> TRANSLATIONS = new HashMap<>();

    /** translateToLocal */
    public static String func_74838_a(String key) { return TRANSLATIONS.getOrDefault(key, key); }

    /** translateToLocalFormatted */
    public static String func_74837_a(String key, Object... args) {
        String text = func_74838_a(key);
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + text;
        }
    }
}
