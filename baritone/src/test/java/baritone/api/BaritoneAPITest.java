/*
 * Checks that BaritoneAPI reads its settings from the settings.txt on the test class path, and
 * that getProvider fails with IllegalStateException when no provider class can be loaded.
 */
package baritone.api;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BaritoneAPITest {

    @Test
    public void settingsComeFromSettingsTxtAndProviderIsMissing() {
        // surefire runs in test-classes, where settings.txt sets embeddedChatDisabled
        assertTrue(BaritoneAPI.getSettings().embeddedChatDisabled.value);
        try {
            BaritoneAPI.getProvider();
            fail("no baritone.BaritoneProvider on the classpath");
        } catch (IllegalStateException expected) {
        }
    }
}
