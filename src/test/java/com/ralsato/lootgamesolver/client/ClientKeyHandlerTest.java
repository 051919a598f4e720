/*
 * Pins the explore key's gestures by calling ClientKeyHandler.checkKeyToggles directly, with no
 * event bus, so each tick() is exactly one call and hold lengths are counted in calls. A tap
 * starts exploration or resumes it. A press held over one call while exploring pauses it, and its
 * release does nothing more. A long hold clears the checkpoint and stops exploring.
 */
package com.ralsato.lootgamesolver.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.server.integrated.IntegratedServer;

import org.junit.Test;

/** The explore key's gestures, read by ClientKeyHandler once per tick. */
public class ClientKeyHandlerTest {
    private Minecraft mc;
    private ClientHooks hooks;

    @Test
    public void tapStartsExplorationPressPausesTapResumesAndHoldClears() throws Exception {
        mc = new Minecraft(Files.createTempDirectory("lgs-keys").toFile());
        mc.integratedServer = new IntegratedServer("Keys");
        mc.loadWorld(new WorldClient());
        // The keys must be registered before the key code is read from Keybinds.explore.
        Keybinds.register();
        hooks = new ClientHooks();
        int key = Keybinds.explore.func_151463_i();

        tap(key);
        assertTrue(hooks.exploration.navigating());

        KeyBinding.physicalKey(key, true);
        tick();
        KeyBinding.physicalKey(key, false);
        tick();
        assertTrue("a press while exploring pauses, and its own release does not resume", hooks.automationPaused);
        tap(key);
        assertFalse(hooks.automationPaused);
        assertTrue(hooks.exploration.navigating());

        KeyBinding.physicalKey(key, true);
        // The key is held for 20 calls, yet the clear is recorded at 12, so the hold fires it once
        // and later calls add nothing.
        for (int i = 0; i < 20; i++) tick();
        assertEquals(12, hooks.checkpointClearDoneTicks);
        assertFalse(hooks.automationPaused);
        assertFalse(hooks.exploration.navigating());
        KeyBinding.physicalKey(key, false);
        tick();
        assertFalse("the release after a clearing hold toggles nothing", hooks.exploration.navigating());
    }

    private void tap(int key) {
        KeyBinding.physicalKey(key, true);
        KeyBinding.physicalKey(key, false);
        tick();
    }

    private void tick() {
        hooks.keyHandler.checkKeyToggles(mc, hooks);
    }
}
