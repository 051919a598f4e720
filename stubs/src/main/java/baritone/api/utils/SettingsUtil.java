// Stand-in for the Baritone API: baritone.api.utils.SettingsUtil, reads "name value" lines into Settings.
package baritone.api.utils;

import baritone.api.Settings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class SettingsUtil {
    /** Sets each Boolean setting named in the file; a missing file or an unknown name is skipped, nothing throws. */
    @SuppressWarnings("unchecked")
    public static void readAndApply(Settings settings, String fileName) {
        try {
            Path file = Paths.get(fileName);
            if (!Files.isRegularFile(file)) {
                return;
            }
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split("\\s+", 2);
                try {
                    Settings.Setting<Object> setting = (Settings.Setting<Object>) Settings.class.getField(parts[0]).get(settings);
                    // Only Boolean settings change here, whereas Baritone's SettingsUtil parses
                    // every setting type, block lists included.
                    if (parts.length == 2 && setting.value instanceof Boolean) {
                        setting.value = Boolean.parseBoolean(parts[1]);
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
