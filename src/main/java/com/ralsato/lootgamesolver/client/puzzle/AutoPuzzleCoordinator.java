/*
 * Runs one puzzle attempt as a state machine that the caller advances by calling tick each client
 * tick. OPENING gets the player into the room and activates the master block or a floor activator.
 * POSITIONING walks to the board and clears obstructions, REVEALING clicks the board centre until
 * a game is detected, and startPuzzleSolver then starts the SolverSession and enters SOLVING.
 * While solving, checkSolvingStage catches Minesweeper stage advances or resets and sends them
 * back through the next-stage states. A start method has to come first, since tick does nothing in
 * IDLE and the start methods bind PuzzleCompletionGate to this attempt; the shared tick counters
 * pace retries and timeouts.
 */
package com.ralsato.lootgamesolver.client.puzzle;

import com.ralsato.lootgamesolver.client.ClientHooks;
import com.ralsato.lootgamesolver.client.loot.RewardChestLooter;
import com.ralsato.lootgamesolver.core.ActionPlanner;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.minecraft.DetectedGame;
import com.ralsato.lootgamesolver.minecraft.LootGamesBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.world.World;

/**
 * States and transitions for opening, positioning, revealing, and tracking puzzle solving.
 */
public final class AutoPuzzleCoordinator {
    /**
     * Nothing in tick handles FAILED, so it stays in place until reset (including the automatic
     * reset on a world change) or a start method. isActive treats it as inactive, like IDLE.
     */
    public enum State {
        IDLE, OPENING, POSITIONING, POSITIONING_NEXT_STAGE, REVEALING, REVEALING_NEXT_STAGE, SOLVING, FAILED
    }

    private State state = State.IDLE;
    private int[] autoPuzzlePosition;
    private int[] floorActivatorPosition;
    private boolean floorActivatorClicked;
    private boolean clearingPositionFoliage;
    /**
     * Counts ticks within the current state and goes back to 0 on most transitions. The reveal and
     * floor-activator branches decrement it while foliage is being cleared, so that time does not
     * count toward their timeouts.
     */
    private int puzzleWaitTicks;
    /**
     * Master activations are capped at 6, at least 20 ticks apart, and only calls that returned
     * true are counted.
     */
    private int masterClickAttempts;
    /**
     * Board-centre clicks are capped at 4 per reveal phase.
     */
    private int centerClickAttempts;
    private boolean minesweeperOpeningClickSent;
    /**
     * -1 means no Minesweeper level is known yet; it is only replaced by levels of 1 or more.
     */
    private int activeMinesweeperLevel = -1;
    /**
     * Measured in puzzleWaitTicks units. Starting at -40 lets the first click pass the 20-tick
     * spacing check at once, e.g. 1 - (-40) = 41 >= 20.
     */
    private int lastMasterClickTick = -40;
    private int lastCenterClickTick = -40;
    /**
     * The world the attempt started in; tick resets everything when the current world no longer
     * matches it.
     */
    private World puzzleWorld;
    /**
     * Refined as better targets appear: first the start position, then a floor activator or the
     * game centre, and after a win possibly a nearby reward cluster.
     */
    private int[] rewardCenter;

    public State getState() { return state; }

    public void setState(State newState) { state = newState; }

    public boolean isIdle() { return state == State.IDLE; }

    public boolean isSolving() { return state == State.SOLVING; }

    public boolean isActive() { return state != State.IDLE && state != State.FAILED; }

    public int[] getRewardCenter() { return rewardCenter; }

    public void setRewardCenter(int[] center) { rewardCenter = center; }

    public int[] getAutoPuzzlePosition() { return autoPuzzlePosition; }

    /**
     * Returns every field to its start value but leaves the PuzzleCompletionGate alone; callers
     * clear that separately.
     */
    public void reset() {
        state = State.IDLE;
        autoPuzzlePosition = null;
        floorActivatorPosition = null;
        floorActivatorClicked = false;
        clearingPositionFoliage = false;
        puzzleWaitTicks = 0;
        masterClickAttempts = 0;
        centerClickAttempts = 0;
        minesweeperOpeningClickSent = false;
        activeMinesweeperLevel = -1;
        lastMasterClickTick = -40;
        lastCenterClickTick = -40;
        puzzleWorld = null;
        rewardCenter = null;
    }

    /**
     * Keeps the caller's array as the master position and stores a clone as the reward centre. The
     * floor activator starts unknown, so OPENING searches for one.
     */
    public void startFromExploration(int[] puzzlePos, World world, PuzzleCompletionGate puzzleCompletion) {
        autoPuzzlePosition = puzzlePos;
        rewardCenter = puzzlePos == null ? null : puzzlePos.clone();
        floorActivatorPosition = null;
        floorActivatorClicked = false;
        state = State.OPENING;
        puzzleWaitTicks = 0;
        masterClickAttempts = 0;
        centerClickAttempts = 0;
        minesweeperOpeningClickSent = false;
        activeMinesweeperLevel = -1;
        lastMasterClickTick = -40;
        lastCenterClickTick = -40;
        puzzleWorld = world;
        puzzleCompletion.begin();
    }

    /**
     * Both stored board positions are clones, while a given floor activator is kept as-is and
     * clicked first during REVEALING. OPENING can still replace it with one the bridge finds
     * nearby.
     */
    public void startManual(int[] boardCenter, int[] floor, World world, PuzzleCompletionGate puzzleCompletion) {
        autoPuzzlePosition = boardCenter != null ? boardCenter.clone() : null;
        rewardCenter = boardCenter != null ? boardCenter.clone() : null;
        floorActivatorPosition = floor;
        floorActivatorClicked = false;
        state = State.OPENING;
        puzzleWaitTicks = 0;
        masterClickAttempts = 0;
        centerClickAttempts = 0;
        minesweeperOpeningClickSent = false;
        activeMinesweeperLevel = -1;
        lastMasterClickTick = -40;
        lastCenterClickTick = -40;
        puzzleWorld = world;
        puzzleCompletion.begin();
    }

    /**
     * Only acts while SOLVING and not yet won. Example: active level 2 and observed level 3 count
     * as an advance (levels above 4 never do). A reset needs a board that can be opened again plus
     * either the same level or a stage-complete message. In either case it cancels the session,
     * clears the stage flag, and walks first only if the centre is out of reach and the explorer
     * accepts the move.
     */
    public void checkSolvingStage(Minecraft mc, LootGamesBridge puzzleBridge, Explorer exploration,
            SolverSession session, PuzzleCompletionGate puzzleCompletion, PuzzleTileNavigator tileNavigator) {
        if (state != State.SOLVING || puzzleCompletion.won(mc.field_71441_e != null)) {
            return;
        }
        Object game = puzzleBridge.nearbyGame(true);
        int level = puzzleBridge.currentMinesweeperLevel(game);
        boolean advanced = activeMinesweeperLevel >= 1 && level > activeMinesweeperLevel && level <= 4;
        boolean boardCanOpen = puzzleBridge.canOpenMinesweeperBoard(game);
        boolean resetReady = boardCanOpen
                && (level == activeMinesweeperLevel || puzzleCompletion.stageCompleted());
        if (!advanced && !resetReady) {
            return;
        }
        tileNavigator.stop();
        session.cancel(advanced ? "Minesweeper stage advanced" : "Minesweeper attempt reset");
        if (level >= 1) {
            activeMinesweeperLevel = level;
        }
        puzzleCompletion.clearStageCompleted();
        int[] center = puzzleBridge.gameCenter(game);
        // Short-circuit order matters: the explorer is asked to move only when the centre is known
        // and out of reach, and REVEALING_NEXT_STAGE is the fallback whenever that move is
        // refused.
        state = !withinInteractionReach(mc, center) && exploration != null && center != null
                && exploration.moveToPuzzleCenter(mc, center) ? State.POSITIONING_NEXT_STAGE : State.REVEALING_NEXT_STAGE;
        puzzleWaitTicks = 0;
        // A fresh reveal phase gets 4 new clicks. Because the count is 0 and the click tick is
        // -40, the first click can happen on the next tick.
        centerClickAttempts = 0;
        minesweeperOpeningClickSent = false;
        lastCenterClickTick = -40;
        if (exploration != null) {
            exploration.setAutomationStatus(advanced ? "Opening Minesweeper stage " + level
                    : "Reopening Minesweeper attempt");
        }
    }

    /**
     * Measures from the block centre (+0.5 on each axis) to the reference point shown, with the
     * vertical term shifted by the subtracted height value. Reach is capped at 4, so the limit is
     * 16 squared. Example: dx=2, dy=2, dz=3 gives 17 > 16, which is out of reach. A null position
     * or a missing client field returns false.
     */
    private static boolean withinInteractionReach(Minecraft mc, int[] position) {
        if (position == null || mc.field_71439_g == null || mc.field_71442_b == null) {
            return false;
        }
        double dx = position[0] + 0.5 - mc.field_71439_g.field_70165_t;
        double dy = position[1] + 0.5 - mc.field_71439_g.field_70163_u - mc.field_71439_g.func_70047_e();
        double dz = position[2] + 0.5 - mc.field_71439_g.field_70161_v;
        double reach = Math.min(4.0, mc.field_71442_b.func_78757_d());
        return dx * dx + dy * dy + dz * dz <= reach * reach;
    }

    public void tick(Minecraft mc, LootGamesBridge puzzleBridge, Explorer exploration,
            SolverSession session, PuzzleCompletionGate puzzleCompletion, RewardChestLooter rewardLooter,
            ClientHooks hooks) {
        if (state == State.IDLE) {
            return;
        }
        boolean hasPlayer = mc.field_71441_e != null && mc.field_71439_g != null;
        // Any missing client object, or a world different from the one the attempt started in,
        // abandons the attempt entirely.
        if (!hasPlayer || puzzleWorld != null && puzzleWorld != mc.field_71441_e) {
            reset();
            return;
        }

        if (state == State.OPENING) {
            puzzleWaitTicks++;
            // In exploration-driven mode the room must be entered first. Each tick the explorer
            // navigates or accepts the entry resets the counter, so the 200-tick failure counts
            // only consecutive ticks with no way in.
            if (hooks.isExplorationDriven() && exploration != null && autoPuzzlePosition != null
                    && !exploration.inTargetRoom(mc, autoPuzzlePosition)) {
                if (!exploration.navigating() && !exploration.enterTargetRoom(mc, autoPuzzlePosition)) {
                    if (puzzleWaitTicks > 200) {
                        state = State.FAILED;
                        exploration.setAutomationStatus("No safe entrance to puzzle room");
                    }
                } else {
                    exploration.setAutomationStatus("Entering puzzle room");
                    puzzleWaitTicks = 0;
                }
                return;
            }
            // A floor activator takes priority. If it is in reach and visible, REVEALING clicks
            // it; otherwise the player walks to it. If the walk is refused, the code falls through
            // to the master and game handling below.
            int[] activator = puzzleBridge.nearbyFloorActivator();
            if (activator != null && exploration != null) {
                rewardCenter = activator.clone();
                floorActivatorPosition = activator;
                floorActivatorClicked = false;
                if (withinInteractionReach(mc, activator) && puzzleBridge.hasClearView(activator)) {
                    state = State.REVEALING;
                    puzzleWaitTicks = 0;
                    return;
                }
                if (exploration.moveToPuzzleCenter(mc, activator)) {
                    state = State.POSITIONING;
                    puzzleWaitTicks = 0;
                    return;
                }
            }
            // Looks for the game tied to the master position first and falls back to any nearby
            // game.
            Object directGame = puzzleBridge.gameAtMaster(autoPuzzlePosition);
            Object nearbyGame = directGame != null ? directGame : puzzleBridge.nearbyGame(true);
            // True once at least one master click has had 20 ticks to take effect. It is only used
            // to choose the waiting status.
            boolean masterInteractionSettled = masterClickAttempts > 0
                    && puzzleWaitTicks - lastMasterClickTick >= 20;
            if (nearbyGame != null) {
                int[] centre = puzzleBridge.gameCenter(nearbyGame);
                if (centre != null) {
                    rewardCenter = centre;
                }
                // A board the bridge already reports as ready skips revealing and starts solving
                // at once.
                DetectedGame ready = puzzleBridge.detect(true);
                if (ready != null) {
                    startPuzzleSolver(mc, puzzleBridge, session, hooks);
                    return;
                }
                // A null centre is never in reach, so it drops to the failure check below.
                if (withinInteractionReach(mc, centre)) {
                    state = State.REVEALING;
                    puzzleWaitTicks = 0;
                    return;
                }
                if (centre == null || exploration == null || !exploration.moveToPuzzleCenter(mc, centre)) {
                    state = State.FAILED;
                    if (exploration != null) {
                        exploration.setAutomationStatus("Could not reach the board center; explorer held");
                    }
                    return;
                }
                state = State.POSITIONING;
                puzzleWaitTicks = 0;
                return;
            }
            // If the master's face cannot be seen, the player walks toward it. Navigation resets
            // the counter, and an idle explorer fails after 200 ticks.
            if (autoPuzzlePosition != null
                    && LootGamesBridge.visibleMasterFace(mc, autoPuzzlePosition[0], autoPuzzlePosition[1],
                    autoPuzzlePosition[2]) == null) {
                if (exploration != null && !exploration.navigating()) {
                    exploration.moveToPuzzleCenter(mc, autoPuzzlePosition);
                }
                if (exploration == null || !exploration.navigating()) {
                    if (puzzleWaitTicks > 200) {
                        state = State.FAILED;
                        if (exploration != null) {
                            exploration.setAutomationStatus("Could not reach puzzle master");
                        }
                    }
                    return;
                }
                exploration.setAutomationStatus("Walking to puzzle center");
                puzzleWaitTicks = 0;
                return;
            }
            // The counter is not reset between clicks, so all 6 clicks (at ticks 1, 21, 41 and so
            // on) fit inside the shared 200-tick window.
            if (autoPuzzlePosition != null && masterClickAttempts < 6
                    && puzzleWaitTicks - lastMasterClickTick >= 20
                    && puzzleBridge.activateMaster(autoPuzzlePosition[0], autoPuzzlePosition[1],
                    autoPuzzlePosition[2])) {
                masterClickAttempts++;
                lastMasterClickTick = puzzleWaitTicks;
                if (exploration != null) {
                    exploration.setAutomationStatus("Opening LootGames master");
                }
            }
            if (nearbyGame == null && masterInteractionSettled && puzzleWaitTicks <= 200 && exploration != null) {
                exploration.setAutomationStatus("Waiting for LootGames to create the puzzle");
            }
            // After 200 ticks without a detected game the attempt fails. The status tells apart a
            // master that was activated but whose game was never found from one that never opened.
            if (puzzleWaitTicks > 200) {
                state = State.FAILED;
                if (exploration != null) {
                    exploration.setAutomationStatus(masterClickAttempts > 0
                            ? "Opened puzzle could not be located; explorer held"
                            : "Puzzle did not open; explorer held");
                }
            }
            return;
        }

        // This state does not advance puzzleWaitTicks; it waits on the explorer instead.
        if (state == State.POSITIONING) {
            if (exploration != null && exploration.consumePuzzleCenterArrival()) {
                state = State.REVEALING;
                puzzleWaitTicks = 0;
                centerClickAttempts = 0;
                lastCenterClickTick = -40;
                return;
            }
            if (exploration != null && exploration.navigating()) {
                return;
            }
            // Aims at the floor activator first, then the reward centre, then the master position.
            int[] targetCenter = floorActivatorPosition != null ? floorActivatorPosition
                    : rewardCenter != null ? rewardCenter : autoPuzzlePosition;
            // A true result means obstruction clearing is still in progress this tick. A failure
            // flag from the bridge ends the attempt.
            if (targetCenter != null && puzzleBridge.clearMinesweeperObstruction(targetCenter)) {
                if (puzzleBridge.foliageClearingFailed()) {
                    state = State.FAILED;
                    if (exploration != null) {
                        exploration.setAutomationStatus("Could not clear foliage");
                    }
                } else {
                    clearingPositionFoliage = true;
                    if (exploration != null) {
                        exploration.setAutomationStatus("Clearing foliage");
                    }
                }
                return;
            }
            // After clearing finishes, one new walk is attempted. If it is refused, the distance
            // check below decides the outcome.
            if (clearingPositionFoliage && exploration != null) {
                clearingPositionFoliage = false;
                if (exploration.moveToPuzzleCenter(mc, targetCenter)) {
                    return;
                }
            }
            // Fallback arrival test for when navigation stopped without reporting arrival: a value
            // of 9.0 or less moves on to revealing, and anything else fails.
            if (targetCenter != null && mc.field_71439_g != null
                    && mc.field_71439_g.func_70092_e(targetCenter[0] + 0.5, targetCenter[1] + 0.5,
                    targetCenter[2] + 0.5) <= 9.0D) {
                state = State.REVEALING;
                puzzleWaitTicks = 0;
                centerClickAttempts = 0;
                lastCenterClickTick = -40;
                return;
            }
            state = State.FAILED;
            if (exploration != null) {
                exploration.setAutomationStatus("Could not reach the board center; explorer held");
            }
            return;
        }

        // Unlike POSITIONING, this state proceeds to reveal once navigation stops, whether or not
        // arrival was reported. The click counter was already reset by checkSolvingStage.
        if (state == State.POSITIONING_NEXT_STAGE) {
            if (exploration != null && exploration.consumePuzzleCenterArrival()) {
                state = State.REVEALING_NEXT_STAGE;
                puzzleWaitTicks = 0;
                lastCenterClickTick = -40;
                return;
            }
            if (exploration != null && exploration.navigating()) {
                return;
            }
            state = State.REVEALING_NEXT_STAGE;
            puzzleWaitTicks = 0;
            lastCenterClickTick = -40;
            return;
        }

        if (state == State.REVEALING) {
            puzzleWaitTicks++;
            DetectedGame detectedGame = puzzleBridge.detect(true);
            Object interactionGame = puzzleBridge.nearbyGame(true);
            // Prefers the nearby game for clicking and falls back to the detected game's object.
            Object interactionBoard = interactionGame != null ? interactionGame
                    : detectedGame == null ? null : detectedGame.game;
            // The floor activator is clicked once, and foliage clearing pauses the clock. Without
            // a click the attempt fails after 200 ticks; after a click, the board has 200 ticks
            // from that click to appear. Once it appears, the activator is dropped and the
            // centre-click phase begins.
            if (floorActivatorPosition != null) {
                if (!floorActivatorClicked) {
                    if (puzzleBridge.activateFloorActivator(floorActivatorPosition)) {
                        floorActivatorClicked = true;
                        lastCenterClickTick = puzzleWaitTicks;
                        if (exploration != null) {
                            exploration.setAutomationStatus("Opening floor activator");
                        }
                    }
                    if (puzzleBridge.isClearingFoliage()) {
                        // Cancels this tick's increment so foliage clearing does not use up the
                        // timeout.
                        puzzleWaitTicks--;
                        if (exploration != null) {
                            exploration.setAutomationStatus("Clearing foliage");
                        }
                        return;
                    }
                    if (puzzleWaitTicks > 200 && !floorActivatorClicked) {
                        state = State.FAILED;
                        if (exploration != null) {
                            exploration.setAutomationStatus("Could not click floor activator");
                        }
                    }
                    return;
                }
                if (interactionBoard == null) {
                    if (puzzleWaitTicks > lastCenterClickTick + 200) {
                        state = State.FAILED;
                        if (exploration != null) {
                            exploration.setAutomationStatus("Floor activator did not open puzzle");
                        }
                    }
                    return;
                }
                floorActivatorPosition = null;
                centerClickAttempts = 0;
                // Lets the board centre be clicked on this tick.
                lastCenterClickTick = puzzleWaitTicks - 20;
            }
            // A detected game starts the solver only after at least one centre click has had 20
            // ticks to settle. A board detected before any click is clicked first.
            if (detectedGame != null && centerClickAttempts > 0) {
                if (puzzleWaitTicks - lastCenterClickTick < 20) {
                    return;
                }
                startPuzzleSolver(mc, puzzleBridge, session, hooks);
                return;
            }
            // The first click needs a 1-tick gap and later ones need 20. Example: a click at tick
            // 5 allows the next at tick 25, up to 4 clicks in total.
            if (centerClickAttempts < 4 && interactionBoard != null
                    && puzzleWaitTicks - lastCenterClickTick >= (centerClickAttempts == 0 ? 1 : 20)
                    && puzzleBridge.activateBoardCenter(interactionBoard)) {
                centerClickAttempts++;
                lastCenterClickTick = puzzleWaitTicks;
                if (exploration != null) {
                    exploration.setAutomationStatus("Revealing board");
                }
            }
            if (puzzleBridge.isClearingFoliage()) {
                puzzleWaitTicks--;
                if (exploration != null) {
                    exploration.setAutomationStatus("Clearing foliage");
                }
                return;
            }
            // Fails 100 ticks after the last click, or at tick 600 if no click ever landed.
            // Example: a last click at 45 fails after tick 145.
            if (puzzleWaitTicks > (centerClickAttempts > 0 ? lastCenterClickTick + 100 : 600)) {
                state = State.FAILED;
                if (exploration != null) {
                    exploration.setAutomationStatus("Board reveal failed");
                }
            }
            return;
        }

        // Mirrors REVEALING without the floor-activator step, and only clicks while the bridge
        // says the board can be opened.
        if (state == State.REVEALING_NEXT_STAGE) {
            puzzleWaitTicks++;
            Object stageGame = puzzleBridge.nearbyGame(true);
            DetectedGame stageBoard = puzzleBridge.detect(true);
            Object stageInteractionGame = stageGame != null ? stageGame
                    : stageBoard == null ? null : stageBoard.game;
            if (centerClickAttempts > 0 && stageBoard != null) {
                if (puzzleWaitTicks - lastCenterClickTick < 20) {
                    return;
                }
                startPuzzleSolver(mc, puzzleBridge, session, hooks);
                return;
            }
            if (centerClickAttempts < 4 && puzzleBridge.canOpenMinesweeperBoard(stageInteractionGame)
                    && puzzleWaitTicks - lastCenterClickTick >= (centerClickAttempts == 0 ? 1 : 20)
                    && puzzleBridge.activateBoardCenter(stageInteractionGame)) {
                centerClickAttempts++;
                lastCenterClickTick = puzzleWaitTicks;
                if (exploration != null) {
                    exploration.setAutomationStatus("Revealing Minesweeper board");
                }
            }
            if (puzzleBridge.isClearingFoliage()) {
                puzzleWaitTicks--;
                if (exploration != null) {
                    exploration.setAutomationStatus("Clearing foliage");
                }
                return;
            }
            if (puzzleWaitTicks > (centerClickAttempts > 0 ? lastCenterClickTick + 100 : 600)) {
                state = State.FAILED;
                if (exploration != null) {
                    exploration.setAutomationStatus("Stage reveal failed");
                }
            }
            return;
        }

        if (state == State.SOLVING) {
            // Loss is checked before win, so a loss message wins out even if a win message also
            // arrived.
            if (puzzleCompletion.lost()) {
                session.cancel("LootGames reported a loss; explorer held");
                state = State.FAILED;
                if (exploration != null) {
                    exploration.setAutomationStatus("Puzzle lost; explorer held");
                }
                return;
            }
            if (puzzleCompletion.won(mc.field_71441_e != null)) {
                hooks.recordPuzzleSolved();
                // The game type is read before the session is cancelled and passed to the reward
                // looter.
                MiniGame solvedGame = session.getGame();
                session.cancel("Puzzle solved");
                hooks.releaseMovementKeys(mc);
                puzzleCompletion.clear();
                state = State.IDLE;
                // The reward target is the reward centre or the master position, replaced by a
                // reward cluster found near the verified room centre when there is one.
                int[] solvedPuzzle = rewardCenter != null ? rewardCenter : autoPuzzlePosition;
                int[] roomCenter = exploration == null ? null : exploration.verifiedRoomCenter(mc);
                int[] clusterReward = ClientHooks.nearbyRewardCenter(mc, roomCenter);
                if (clusterReward != null) {
                    solvedPuzzle = clusterReward;
                }
                if (exploration != null) {
                    exploration.markStructureSolved(mc, solvedPuzzle);
                }
                // Only exploration-driven runs start looting and set the cleanup and return flags;
                // otherwise both flags are cleared.
                if (hooks.isExplorationDriven() && exploration != null) {
                    exploration.prepareRewardCollection(mc, solvedPuzzle);
                    hooks.ensureInventoryBaseline(mc);
                    rewardLooter.start(mc, solvedPuzzle, solvedGame);
                    hooks.setRewardCenter(solvedPuzzle);
                    hooks.setRewardPreCleanupPending(true);
                    hooks.setRewardReturnPending(true);
                } else {
                    hooks.setRewardReturnPending(false);
                    hooks.setRewardPreCleanupPending(false);
                }
                autoPuzzlePosition = null;
            } else if (!session.isActive()) {
                state = State.FAILED;
                if (exploration != null) {
                    exploration.setAutomationStatus("Solver stopped: " + session.getStatus());
                }
            }
        }
    }

    /**
     * Stops any explorer navigation first. On a first stage it records the current Minesweeper
     * level. It captures a new inventory baseline, except on a next stage, where an existing
     * baseline is kept. The session's active flag after start decides between SOLVING and FAILED.
     */
    public void startPuzzleSolver(Minecraft mc, LootGamesBridge puzzleBridge, SolverSession session,
            ClientHooks hooks) {
        if (hooks != null && hooks.getExploration() != null && hooks.getExploration().navigating()) {
            hooks.getExploration().stop(mc, "Solving puzzle in progress");
        }
        if (state != State.REVEALING_NEXT_STAGE) {
            Object game = puzzleBridge.nearbyGame(true);
            int level = puzzleBridge.currentMinesweeperLevel(game);
            if (level >= 1) {
                activeMinesweeperLevel = level;
            }
        }
        if (state != State.REVEALING_NEXT_STAGE || hooks.getInventoryBaseline() == null) {
            hooks.captureInventoryBaseline(mc);
        }
        session.start(ActionPlanner.Mode.SOLVE);
        if (session.isActive()) {
            state = State.SOLVING;
        } else {
            state = State.FAILED;
        }
    }
}
