/*
 * Decides whether a chat message confirms the return warp: the text must contain returnLooting,
 * ignoring case, and then either carry the warps.set translation key or equal expectedText
 * ignoring case.
 */
package com.ralsato.lootgamesolver.client.storage;

import java.util.Locale;

/** Recognizes only feedback that refers to LGS's returnLooting warp command. */
public final class StorageWarpFeedback {
    public static final String RETURN_WARP = "returnLooting";

    private StorageWarpFeedback() {}

    public static boolean isReturnWarpConfirmation(String translationKey, String text,
            String expectedText) {
        if (text == null || !text.toLowerCase(Locale.ROOT).contains(
                RETURN_WARP.toLowerCase(Locale.ROOT))) {
            return false;
        }
        if ("serverutilities.lang.warps.set".equals(translationKey)) {
            return true;
        }
        // Without the matching key, a null expectedText always rejects.
        return expectedText != null && expectedText.equalsIgnoreCase(text);
    }
}
