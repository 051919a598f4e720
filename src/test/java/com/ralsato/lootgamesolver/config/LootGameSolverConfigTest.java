/*
 * Checks that LootGameSolverConfig writes the overlay setting to its file and that load raises a
 * spiralWidth of 1 to 2. After the first load, the file is edited on disk from I:spiralWidth=3 to
 * 1 and the static showOverlay is set back to true. The second load must therefore take both
 * values from the file.
 */
package com.ralsato.lootgamesolver.config;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LootGameSolverConfigTest {

    @Test
    public void overlaySettingSurvivesRestartAndSpiralWidthStaysAtLeastTwo() throws Exception {
        File file = new File(Files.createTempDirectory("lgs").toFile(), "config/lootgamesolver.cfg");
        LootGameSolverConfig.load(file);
        LootGameSolverConfig.setOverlayVisible(false);
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8")
                .replace("I:spiralWidth=3", "I:spiralWidth=1").getBytes("UTF-8"));
        LootGameSolverConfig.showOverlay = true;

        LootGameSolverConfig.load(file);
        assertFalse(LootGameSolverConfig.showOverlay);
        assertEquals(2, LootGameSolverConfig.spiralWidth);
        // Puts the overlay setting back, because the config fields are static and survive into
        // later tests.
        LootGameSolverConfig.setOverlayVisible(true);
    }
}
