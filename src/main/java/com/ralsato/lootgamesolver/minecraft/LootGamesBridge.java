/*
 * Client-side facade that reads the current Minecraft client, world and player and forwards calls
 * to the static helpers in LootGamesTileAccess and LootGamesInteractionHelper. It holds the single
 * action tracker that reads boards and the single FoliageClearer shared by every activation call,
 * so clearing state carries over from one call to the next. detect finds the nearby game, picks
 * the tracker's read method from the game's class name, and turns any read failure into null.
 */
package com.ralsato.lootgamesolver.minecraft;

import com.ralsato.lootgamesolver.LootGameSolver;

import net.minecraft.client.Minecraft;
import net.minecraft.util.MovingObjectPosition;

/**
 * The one LootGames object the client holds: it owns an action tracker and a foliage clearer and
 * supplies the game's client, world and player to the static helpers.
 */
public final class LootGamesBridge {
    public final LootGamesActionTracker tracker = new LootGamesActionTracker();
    private final FoliageClearer foliage = new FoliageClearer();

    /**
     * Fetched anew on each call instead of being stored, so every call acts on the client's
     * current world and player.
     */
    private static Minecraft mc() {
        return Minecraft.func_71410_x();
    }

    public Object nearbyGame(boolean forceScan) {
        Minecraft mc = mc();
        // Without a world and a player there is nothing to scan, so null is returned before the
        // tile helper is called.
        if (mc.field_71441_e == null || mc.field_71439_g == null) return null;
        return LootGamesTileAccess.findNearbyGame(mc.field_71441_e, mc.field_71439_g, forceScan);
    }

    /** Reads the nearby game's board; null when there is none, it is not generated yet, or the read fails. */
    public DetectedGame detect(boolean forceScan) {
        Object game = nearbyGame(forceScan);
        if (game == null) return null;
        // The exact class name is compared with the three constants, so a subclass or any other
        // game type falls through to null.
        String name = game.getClass().getName();
        try {
            if (LootGamesTileAccess.MS_GAME.equals(name)) return tracker.readMinesweeper(game);
            if (LootGamesTileAccess.SDK_GAME.equals(name)) return tracker.readSudoku(game);
            if (LootGamesTileAccess.GOL_GAME.equals(name)) return tracker.readGameOfLight(game);
        } catch (Exception e) {
            LootGameSolver.LOG.debug("Could not read the LootGames board", e);
        }
        return null;
    }

    public int currentMinesweeperLevel(Object game) { return tracker.currentMinesweeperLevel(game); }

    public boolean canOpenMinesweeperBoard(Object game) { return tracker.canOpenMinesweeperBoard(game); }

    /**
     * This same centre is what activateBoardCenter passes on to the interaction helper.
     */
    public int[] gameCenter(Object game) { return tracker.gameCenter(game); }

    public int[] nearbyFloorActivator() { return LootGamesTileAccess.nearbyFloorActivator(mc()); }

    public int[] nearbyMasterBlock(int[] center) { return LootGamesTileAccess.nearbyMasterBlock(mc(), center); }

    public Object gameAtMaster(int[] position) { return LootGamesTileAccess.gameAtMaster(mc(), position); }

    public boolean hasClearView(int[] position) { return LootGamesInteractionHelper.hasClearView(mc(), position); }

    public boolean activateMaster(int x, int y, int z) { return LootGamesInteractionHelper.activateMaster(mc(), x, y, z); }

    public boolean activateFloorActivator(int[] position) {
        // The shared clearer is handed over, so clearing started here is reported by
        // isClearingFoliage and foliageClearingFailed.
        return LootGamesInteractionHelper.activateFloorActivator(mc(), position, foliage);
    }

    /** Clicks the board centre the coordinator measures its reach to. */
    public boolean activateBoardCenter(Object game) {
        return LootGamesInteractionHelper.activateBoardCenter(mc(), game, gameCenter(game), foliage);
    }

    /** True while a plant between the player and the target is being cleared, and after clearing timed out. */
    public boolean clearMinesweeperObstruction(int[] target) {
        // A null target returns false without touching the clearer.
        return target != null && foliage.clearLine(mc(), target[0], target[1], target[2]);
    }

    /**
     * This reports the state of the shared clearer, whichever call used it last.
     */
    public boolean foliageClearingFailed() { return foliage.failed(); }

    public boolean isClearingFoliage() { return foliage.clearing(); }

    /**
     * These static forms take the client explicitly, so code without a bridge instance can use the
     * same visibility checks.
     */
    public static MovingObjectPosition visibleMasterFace(Minecraft mc, int x, int y, int z) {
        return LootGamesInteractionHelper.visibleMasterFace(mc, x, y, z);
    }

    public static boolean topFaceVisible(Minecraft mc, int[] position) {
        return LootGamesInteractionHelper.topFaceVisible(mc, position);
    }

    public static boolean topFaceVisibleFrom(Minecraft mc, int[] position, double x, double y, double z) {
        return LootGamesInteractionHelper.topFaceVisibleFrom(mc, position, x, y, z);
    }
}
