// Stand-in for the Baritone API: baritone.Baritone, only settings() (the rules read it).
package baritone;

import baritone.api.Settings;

public final class Baritone {
    /** The one Settings object of baritone.api.BaritoneAPI (project code, found by name). */
    public static Settings settings() {
        try {
            return (Settings) Class.forName("baritone.api.BaritoneAPI").getMethod("getSettings").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("baritone.api.BaritoneAPI not available", e);
        }
    }
}
