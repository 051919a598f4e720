/*
 * Holds the process-wide Settings, filled from settings.txt when the class loads, and a provider
 * created by reflection from a class name.
 */
package baritone.api;

import baritone.api.utils.SettingsUtil;

public final class BaritoneAPI {
    private static final IBaritoneProvider provider;
    private static final Settings settings = new Settings();

    static {
        SettingsUtil.readAndApply(settings, "settings.txt");

        IBaritoneProvider prov = null;
        try {
            // Any failure here, including a missing class, is swallowed and leaves the provider
            // null, so getProvider reports it instead.
            prov = (IBaritoneProvider) Class.forName("baritone.BaritoneProvider").newInstance();
        } catch (Throwable t) {}
        provider = prov;
    }

    public static IBaritoneProvider getProvider() {
        if (provider == null) {
            throw new IllegalStateException("Baritone provider not initialized");
        }
        return provider;
    }

    public static Settings getSettings() {
        return settings;
    }
}
