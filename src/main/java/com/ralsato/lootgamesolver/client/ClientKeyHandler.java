package com.ralsato.lootgamesolver.client;

import com.ralsato.lootgamesolver.client.puzzle.AutoPuzzleCoordinator;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.core.ActionPlanner;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.minecraft.DetectedGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiChest;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;

public final class ClientKeyHandler {

    public boolean exploreKeyHeld;
    public int exploreHoldTicks;
    public boolean exploreHoldActionDone;
    public boolean pausedOnThisPress;
    public long explorePausedAt;
    private boolean lastAutoSolveKey;
    private boolean lastOverlayKey;

    /**
     * Returns true at most once per physical press. It always returns false while any GUI screen
     * is open, so presses made in menus are never reported.
     */
    public boolean isKeyJustPressed(KeyBinding binding, int fallbackKey) {
        if (Minecraft.func_71410_x().field_71462_r != null) {
            return false;
        }
        // A bound key defers to the binding's own press counter, which is consumed on read.
        if (binding != null) {
            return binding.func_151468_f();
        }
        int key = fallbackKey;
        // Only key codes 1 to 255 can be polled through Keyboard; anything outside that range is
        // treated as not pressed.
        if (key <= Keyboard.KEY_NONE || key >= Keyboard.KEYBOARD_SIZE) {
            return false;
        }
        boolean down = Keyboard.isKeyDown(key);
        // Edge detection: the latch sets on the first down tick and clears only after the key is
        // seen up. Holding the key therefore reports a single press. Each key has its own latch.
        if (fallbackKey == LootGameSolverConfig.solveKey) {
            if (down && !this.lastAutoSolveKey) {
                this.lastAutoSolveKey = true;
                return true;
            }
            if (!down) {
                this.lastAutoSolveKey = false;
            }
        } else if (fallbackKey == LootGameSolverConfig.overlayKey) {
            if (down && !this.lastOverlayKey) {
                this.lastOverlayKey = true;
                return true;
            }
            if (!down) {
                this.lastOverlayKey = false;
            }
        }
        return false;
    }

    /**
     * Called once per client tick. A tap toggles exploration. A one-second hold clears all
     * automation. A press made while automation is busy pauses it, and the release then resumes
     * it.
     */
    public void checkKeyToggles(Minecraft mc, ClientHooks hooks) {
        // pressed consumes the binding's queued press, which catches taps shorter than a tick;
        // held is the live key state.
        boolean pressed = Keybinds.explore.func_151468_f();
        boolean held = GameSettings.func_100015_a(Keybinds.explore);
        boolean travelBusy = hooks.session.isActive() || hooks.autoPuzzle.isActive()
                || hooks.rewardReturnPending || hooks.storageRecovery != null
                || (hooks.exploration != null && hooks.exploration.navigating());
        boolean exploreToggleRequested = false;
        // The explore key also works over a chest or the player inventory. Any other screen drops
        // the hold state, so a release there never counts as a tap.
        boolean explorationKeyAvailable = (mc.field_71462_r == null
                || mc.field_71462_r instanceof GuiChest
                || mc.field_71462_r instanceof GuiInventory);
        if (!explorationKeyAvailable) {
            this.exploreKeyHeld = false;
            this.exploreHoldActionDone = false;
            this.exploreHoldTicks = 0;
        } else if (held) {
            // First tick of a new hold: decide once whether this press pauses automation, and
            // record when it did.
            if (!this.exploreKeyHeld) {
                this.exploreHoldTicks = 0;
                this.pausedOnThisPress = false;
                if (ClientHooks.pauseOnExplorePress(hooks.automationPaused, travelBusy)) {
                    hooks.setAutomationPaused(mc, true);
                    this.explorePausedAt = System.currentTimeMillis();
                    this.pausedOnThisPress = true;
                }
            }
            this.exploreKeyHeld = true;
            this.exploreHoldTicks++;
            // 20 ticks is one second at the normal tick rate. exploreHoldActionDone limits the
            // clear to once per hold.
            if (this.exploreHoldTicks >= 20 && !this.exploreHoldActionDone) {
                this.exploreHoldActionDone = true;
                hooks.checkpointClearDoneTicks = 12;
                // Captured before the clear unpauses automation, so the stop check below still
                // sees the state from before the clear.
                boolean wasPaused = hooks.automationPaused;
                if (hooks.automationPaused) {
                    // The checkpoint is saved while the return is still marked pending, before the
                    // looter is cancelled below.
                    if (hooks.rewardReturnPending) {
                        hooks.rewardLooter.saveCheckpoint(mc);
                    }
                    if (hooks.preLootPacker.active()) {
                        hooks.preLootPacker.cancel(mc);
                    }
                    if (hooks.rewardLooter.active()) {
                        hooks.rewardLooter.cancel(mc);
                    }
                    hooks.rewardReturnPending = false;
                    hooks.rewardPreCleanupPending = false;
                    hooks.rewardCenter = null;
                    if (hooks.storageRecovery != null) {
                        hooks.storageRecovery.cancel();
                    }
                    hooks.storageRecovery = null;
                    hooks.session.cancel("Automation cleared");
                    hooks.tileNavigator.stop();
                    hooks.autoPuzzle.reset();
                    if (hooks.exploration != null && hooks.exploration.navigating()) {
                        hooks.exploration.stop(mc, "Automation cleared");
                    }
                    hooks.setAutomationPaused(mc, false);
                } else if (hooks.rewardReturnPending) {
                    if (hooks.preLootPacker.active()) {
                        hooks.preLootPacker.cancel(mc);
                    }
                    hooks.rewardLooter.cancel(mc);
                    hooks.rewardReturnPending = false;
                    hooks.rewardPreCleanupPending = false;
                    hooks.rewardCenter = null;
                }
                if (hooks.exploration != null && mc.field_71439_g != null && mc.field_71441_e != null) {
                    hooks.exploration.clearLastCheckpoint(mc);
                }
                if (wasPaused && hooks.exploration != null && hooks.exploration.navigating()) {
                    hooks.exploration.stop(mc, "Automation cleared");
                }
            }
        } else {
            // A tap that began and ended between ticks never sets exploreKeyHeld, so the pause
            // decision is made here instead.
            if (!this.exploreKeyHeld && pressed && ClientHooks.pauseOnExplorePress(hooks.automationPaused, travelBusy)) {
                hooks.setAutomationPaused(mc, true);
                this.explorePausedAt = System.currentTimeMillis();
                this.pausedOnThisPress = true;
            }
            if (ClientHooks.resumeOnExploreRelease(this.exploreKeyHeld || pressed,
                    this.exploreHoldActionDone, hooks.automationPaused, this.pausedOnThisPress)) {
                hooks.setAutomationPaused(mc, false);
                // A quick pause-and-release also re-drives navigation: the tile navigator is
                // stopped for an active session, otherwise the exploration route is recovered.
                if (ClientHooks.quickExploreRecovery(this.explorePausedAt, System.currentTimeMillis())) {
                    if (hooks.session.isActive()) {
                        hooks.tileNavigator.stop();
                    } else if (!hooks.rewardReturnPending && hooks.storageRecovery == null && hooks.exploration != null) {
                        hooks.exploration.recoverActiveRoute(mc);
                    }
                }
                this.explorePausedAt = 0L;
            } else {
                // A toggle needs an unpaused state and a press that did not itself pause. It also
                // needs either a short hold that ended before the clear fired, or a tap seen only
                // through pressed.
                exploreToggleRequested = !hooks.automationPaused && !this.pausedOnThisPress
                        && (this.exploreKeyHeld ? !this.exploreHoldActionDone : pressed);
            }
            this.exploreKeyHeld = false;
            this.exploreHoldActionDone = false;
            this.exploreHoldTicks = 0;
            this.pausedOnThisPress = false;
        }
        // While paused, neither the exploration toggle nor the solve and overlay keys are
        // processed.
        if (hooks.automationPaused) {
            return;
        }
        if (hooks.exploration != null && exploreToggleRequested
                && mc.field_71462_r == null && mc.field_71439_g != null && mc.field_71441_e != null) {
            // The baseline is captured only when exploration starts fresh. It is the reference
            // inventory for trash cleanup and reward looting.
            if (!hooks.exploration.navigating() && !hooks.rewardReturnPending) {
                hooks.captureInventoryBaseline(mc);
            }
            // With a reward return pending, the toggle stops reward collection instead of starting
            // anything.
            if (hooks.rewardReturnPending) {
                if (hooks.preLootPacker.active()) {
                    hooks.preLootPacker.cancel(mc);
                }
                hooks.rewardLooter.cancel(mc);
                hooks.rewardReturnPending = false;
                if (hooks.exploration.navigating()) {
                    hooks.exploration.toggle(mc);
                }
                hooks.exploration.setAutomationStatus("Reward collection stopped");
                return;
            }
            hooks.session.cancel("Exploration selected");
            hooks.releaseMovementKeys(mc);
            hooks.puzzleCompletion.clear();
            hooks.autoPuzzle.reset();
            // Inside a dungeon room or near a puzzle, the order is: solve a detected board, then
            // open a located puzzle, then collect nearby rewards. Only if none of these applies
            // does exploration toggle.
            if (!hooks.exploration.navigating() && (hooks.exploration.inDungeonRoom(mc)
                    || hooks.puzzleBridge.nearbyFloorActivator() != null
                    || hooks.puzzleBridge.nearbyGame(true) != null)) {
                hooks.explorationDriven = true;
                int[] floorActivator = hooks.puzzleBridge.nearbyFloorActivator();
                Object game = hooks.puzzleBridge.nearbyGame(true);
                DetectedGame board = hooks.puzzleBridge.detect(true);
                // The floor activator position takes precedence over the game's centre.
                int[] target = floorActivator != null ? floorActivator
                        : game == null ? null : hooks.puzzleBridge.gameCenter(game);
                if (board != null) {
                    if (target != null) {
                        hooks.autoPuzzle.setRewardCenter(target);
                    }
                    hooks.startPuzzleSolver();
                    hooks.exploration.setAutomationStatus("Solving active puzzle in room");
                    return;
                }
                if (target != null) {
                    hooks.autoPuzzle.startManual(target, floorActivator, mc.field_71441_e,
                            hooks.puzzleCompletion);
                    hooks.exploration.setAutomationStatus("Opening puzzle in current room");
                    return;
                }
                int[] reward = ClientHooks.nearbyRewardCenter(mc);
                if (reward != null) {
                    hooks.exploration.prepareRewardCollection(mc, reward);
                    hooks.rewardCenter = reward;
                    hooks.ensureInventoryBaseline(mc);
                    hooks.rewardLooter.start(mc, reward, MiniGame.UNKNOWN);
                    hooks.rewardPreCleanupPending = true;
                    hooks.rewardPrePackingAttempted = false;
                    hooks.rewardReturnPending = true;
                    hooks.exploration.setAutomationStatus("Collecting reward chests");
                    return;
                }
                hooks.exploration.toggle(mc);
                return;
            }
            if (!hooks.exploration.navigating() && hooks.exploration.hasPendingReturn()) {
                hooks.exploration.toggle(mc);
                return;
            }
            int[] activator = hooks.puzzleBridge.nearbyFloorActivator();
            if (activator == null) {
                Object game = hooks.puzzleBridge.nearbyGame(true);
                if (game != null) {
                    activator = hooks.puzzleBridge.gameCenter(game);
                }
            }
            if (!hooks.exploration.resumePuzzleInCurrentRoom(mc, activator)) {
                hooks.exploration.toggle(mc);
            }
        }
        // Both keys are polled on every unpaused tick, including ticks where exploration was just
        // toggled.
        boolean solveJustPressed = isKeyJustPressed(Keybinds.toggleAutoSolve, LootGameSolverConfig.solveKey);
        boolean overlayJustPressed = isKeyJustPressed(Keybinds.toggleOverlay, LootGameSolverConfig.overlayKey);
        if (solveJustPressed) {
            hooks.explorationDriven = false;
            hooks.session.invalidateDormantCache();
            if (hooks.session.isActive()) {
                hooks.session.cancel("Auto-Solver Stopped");
                hooks.releaseMovementKeys(mc);
                if (hooks.autoPuzzle.isSolving()) {
                    hooks.autoPuzzle.setState(AutoPuzzleCoordinator.State.FAILED);
                }
            } else {
                hooks.captureInventoryBaseline(mc);
                // Starting the session may leave it inactive, so isActive is checked again before
                // puzzle state is set.
                hooks.session.start(ActionPlanner.Mode.SOLVE);
                Object puzzle = hooks.puzzleBridge.nearbyGame(true);
                int revealLevel = hooks.puzzleBridge.currentMinesweeperLevel(puzzle);
                if (hooks.session.isActive()) {
                    int[] center = puzzle == null ? hooks.puzzleBridge.nearbyFloorActivator()
                            : hooks.puzzleBridge.gameCenter(puzzle);
                    if (center != null) {
                        hooks.autoPuzzle.setRewardCenter(center);
                    }
                    hooks.puzzleCompletion.begin();
                    hooks.autoPuzzle.setState(AutoPuzzleCoordinator.State.SOLVING);
                }
                // Minesweeper levels 1 to 4 get solver state even when no session started.
                // Otherwise the board is opened for its next stage, if it can be.
                if (revealLevel >= 1 && revealLevel <= 4) {
                    int[] center = hooks.puzzleBridge.gameCenter(puzzle);
                    if (center != null) {
                        hooks.autoPuzzle.setRewardCenter(center);
                    }
                    hooks.puzzleCompletion.begin();
                    if (hooks.session.isActive()) {
                        hooks.autoPuzzle.setState(AutoPuzzleCoordinator.State.SOLVING);
                    } else if (hooks.puzzleBridge.canOpenMinesweeperBoard(puzzle)) {
                        hooks.autoPuzzle.setState(AutoPuzzleCoordinator.State.REVEALING_NEXT_STAGE);
                    }
                }
            }
        }
        if (overlayJustPressed) {
            hooks.session.invalidateDormantCache();
            LootGameSolverConfig.setOverlayVisible(!LootGameSolverConfig.showOverlay);
        }
    }
}
