package com.ralsato.lootgamesolver.config;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LootGameSolverConfigTest {

    @Test
    public void settersSurviveRestartAndSpiralWidthStaysAtLeastTwo() throws Exception {
        File file = new File(Files.createTempDirectory("lgs").toFile(), "config/lootgamesolver.cfg");
        LootGameSolverConfig.load(file);
        assertFalse(LootGameSolverConfig.caveMode);
        LootGameSolverConfig.setCaveMode(true);
        LootGameSolverConfig.setOverlayVisible(false);
        LootGameSolverConfig.setStorageDestination("server:host:25565", "/warp base");
        LootGameSolverConfig.setStorageTargets(new String[] {"block:0:1:64:2", "entity:0:abc"});
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8")
                .replace("I:spiralWidth=3", "I:spiralWidth=1").getBytes("UTF-8"));
        LootGameSolverConfig.caveMode = false;
        LootGameSolverConfig.storageTargets = new String[0];

        LootGameSolverConfig.load(file);
        assertTrue(LootGameSolverConfig.caveMode);
        assertFalse(LootGameSolverConfig.showOverlay);
        assertEquals("server:host:25565", LootGameSolverConfig.storageWorld);
        assertEquals("/warp base", LootGameSolverConfig.storageDestination);
        assertArrayEquals(new String[] {"block:0:1:64:2", "entity:0:abc"}, LootGameSolverConfig.storageTargets);
        assertEquals(2, LootGameSolverConfig.spiralWidth);
        LootGameSolverConfig.setOverlayVisible(true);
    }
}
