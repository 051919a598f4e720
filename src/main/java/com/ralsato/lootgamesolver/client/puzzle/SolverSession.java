/*
 * Drives the solver for one LootGames board, one call of tick(boolean) at a time. While inactive
 * it scans once and keeps that reading for getBlockPos. Once started, each tick detects the board
 * again and clears everything when PuzzleSessionIdentity reports a different game or level. It
 * then checks whether the clicked action took effect, and solves again only when the board
 * signature changes. The plan is worked through one action at a time: next picks the first action
 * that still applies, click aims and sends it, and later ticks wait for an acknowledgement through
 * ActionAckWatchdog. When nothing is left to click, idle says why and, for Sudoku and Game of
 * Light, sends the closing or starting click.
 */
package com.ralsato.lootgamesolver.client.puzzle;

import com.ralsato.lootgamesolver.core.ActionPlanner;
import com.ralsato.lootgamesolver.core.CellPosition;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.core.SolveResult;
import com.ralsato.lootgamesolver.core.SolverAction;
import com.ralsato.lootgamesolver.minecraft.BaritoneBlockBridge;
import com.ralsato.lootgamesolver.minecraft.DetectedGame;
import com.ralsato.lootgamesolver.minecraft.LootGamesBridge;
import com.ralsato.lootgamesolver.minecraft.LootGamesInteractionHelper;
import com.ralsato.lootgamesolver.solver.gol.GameOfLightSolver;
import com.ralsato.lootgamesolver.solver.minesweeper.MinesweeperSolver;
import com.ralsato.lootgamesolver.solver.sudoku.SudokuSolver;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.MovingObjectPosition;

/**
 * Solves the nearby LootGames board: reads it, runs the solver for its game, plans the moves and
 * clicks one tile at a time, waiting for the board to acknowledge each click. It stays active
 * between stages and rounds until cancelled or an acknowledgement times out.
 */
public final class SolverSession {
    /** Guesses are made only when the safest hidden cell is at least this likely to be safe. */
    static final boolean ALLOW_PROBABILITY_MOVES = true;
    /**
     * At 0.5, a hidden cell qualifies for a guess when it is at least as likely safe as not; both
     * values go unchanged to ActionPlanner.plan.
     */
    static final double SAFE_TILE_THRESHOLD = 0.5;
    /**
     * A click the board has not answered (and not moved toward) within this time stops the session.
     * Time is the world clock in milliseconds (50 a tick), so it stands still when the game does.
     */
    static final int ACK_TIMEOUT_MILLIS = 5000;

    private final LootGamesBridge bridge;
    private final ActionPlanner planner = new ActionPlanner();
    /**
     * Holds the current game and Minesweeper level; a change reported by update is what makes tick
     * clear all state.
     */
    private final PuzzleSessionIdentity identity = new PuzzleSessionIdentity();
    private boolean active;
    private ActionPlanner.Mode mode = ActionPlanner.Mode.SOLVE;
    private MiniGame game = MiniGame.UNKNOWN;
    private String status = "Ready";
    /** The last reading: the active board, or the dormant scan's result while inactive. */
    private DetectedGame detected;
    /**
     * Set after the one inactive scan, so idle ticks do not detect again; invalidateDormantCache
     * clears it.
     */
    private boolean dormantScanned;
    /**
     * Signature of the board the plan was made for; null forces a new solve on the next active
     * tick.
     */
    private String solvedSignature;
    /**
     * Solver status for that signature; idle uses it to recognise a finished Sudoku or a
     * Minesweeper board where only a guess is possible.
     */
    private SolveResult.Status solvedStatus;
    private List<SolverAction> plan = new ArrayList<>();
    /**
     * The action being worked on. clicked turns true once its click is sent, and ackSignature and
     * clickMillis hold the board signature and world time at that moment for the watchdog.
     */
    private SolverAction activeAction;
    private boolean clicked;
    private String ackSignature;
    private long clickMillis;
    /**
     * Guards reset with each new plan, so the Sudoku check is sent once per board state and the
     * Game of Light start is pressed until a press succeeds.
     */
    private boolean sudokuCheckSent;
    private boolean golStartClicked;

    public SolverSession() {
        this(new LootGamesBridge());
    }

    /**
     * Package-private, so a different bridge can be passed in; the public constructor builds the
     * default one.
     */
    SolverSession(LootGamesBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * All earlier state is cleared first, so a failed start leaves no plan. On success nothing is
     * solved here: solvedSignature is null, so the next tick(boolean) solves.
     */
    public void start(ActionPlanner.Mode mode) {
        clear();
        DetectedGame found = bridge.detect(true);
        if (found == null) {
            active = false;
            status = "No supported board nearby";
            return;
        }
        this.mode = mode;
        game = found.type;
        // Records the starting game and level, so the first tick sees no change and does not clear
        // again.
        identity.update(found.type, found.game, bridge.currentMinesweeperLevel(found.game));
        active = true;
        status = "Reading board";
    }

    public boolean isActive() { return active; }

    public MiniGame getGame() { return game; }

    public String getStatus() { return status; }

    public SolverAction getActiveAction() { return activeAction; }

    public void cancel(String reason) {
        active = false;
        clear();
        // A null reason keeps whatever status text was already set.
        if (reason != null) status = reason;
    }

    /**
     * Resets the plan and the per-click state but keeps active, mode, game and the last detected
     * board. The tracker's pending Game of Light press is dropped too, because tick holds all
     * clicks while one is pending.
     */
    private void clear() {
        identity.clear();
        bridge.tracker.resetGameOfLightPendingAction();
        plan = new ArrayList<>();
        activeAction = null;
        clicked = false;
        solvedSignature = null;
        sudokuCheckSent = false;
        golStartClicked = false;
    }

    /** Drops the inactive-time reading so the next inactive tick scans again. */
    public void invalidateDormantCache() { dormantScanned = false; }

    /**
     * The session runs no inventory screen of its own (a held block does not matter: the board's tiles take the use
     * click), so there is nothing to advance while a screen is open.
     */
    public boolean inventoryTransferActive() { return false; }

    /**
     * Does nothing; all the work happens in tick(boolean).
     */
    public void tick() { }

    /** A screen is open: no clicks, and the acknowledgement clock restarts so the pause does not count. */
    public void pauseForScreen() {
        Minecraft mc = Minecraft.func_71410_x();
        // This matters only while a click awaits an answer: the timeout then counts from the last
        // paused call rather than from the click itself.
        if (clicked && mc.field_71441_e != null) clickMillis = millis(mc);
    }

    private static long millis(Minecraft mc) {
        // At 50 per world tick, 20 ticks read as 1000, and ACK_TIMEOUT_MILLIS of 5000 is 100
        // ticks.
        return mc.field_71441_e.func_82737_E() * 50L;
    }

    /**
     * Looks the cell up in the last detected board's own position map first, then in the tracker.
     * It reads whatever detected holds, so the dormant scan serves it while the session is
     * inactive.
     */
    public int[] getBlockPos(CellPosition position) {
        DetectedGame current = detected;
        if (current == null || position == null) return null;
        int[] block = current.positions.get(position);
        return block != null ? block : bridge.tracker.getBlockPos(current.game, position);
    }

    public void tick(boolean canAct) {
        if (!active) {
            // Inactive: scan once with detect(false), unlike the active path, keep the result for
            // getBlockPos and do nothing else.
            if (!dormantScanned) {
                detected = bridge.detect(false);
                dormantScanned = true;
            }
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        // Without a player or world the tick is skipped and all state is left as it is.
        if (mc.field_71439_g == null || mc.field_71441_e == null) return;
        DetectedGame now = bridge.detect(true);
        if (now == null) {
            // Between Minesweeper stages, or the board is briefly out of sight.
            activeAction = null;
            clicked = false;
            status = "Waiting for board update";
            return;
        }
        // A different game or level clears the plan. clear also empties identity, so update runs a
        // second time to record the new board; otherwise the next tick would report a change
        // again.
        if (identity.update(now.type, now.game, bridge.currentMinesweeperLevel(now.game)) != PuzzleSessionIdentity.Change.NONE) {
            clear();
            identity.update(now.type, now.game, bridge.currentMinesweeperLevel(now.game));
        }
        game = now.type;
        detected = now;
        if (activeAction != null && clicked) {
            // Acknowledged: the action leaves the plan, and the same tick goes on to pick the next
            // one.
            if (bridge.tracker.actionComplete(now, activeAction)) {
                plan.remove(activeAction);
                activeAction = null;
                clicked = false;
            } else {
                // Any signature change since the click counts as progress for the watchdog, even
                // when the action is not yet complete.
                boolean progress = !now.signature.equals(ackSignature);
                ActionAckWatchdog.Decision decision = ActionAckWatchdog.decide(true, progress, clickMillis,
                        millis(mc), ACK_TIMEOUT_MILLIS);
                if (decision == ActionAckWatchdog.Decision.STOP) {
                    cancel("Timed out: no acknowledgement from the board");
                    return;
                }
                if (decision == ActionAckWatchdog.Decision.WAIT) {
                    status = "Waiting for board update";
                    return;
                }
                // The board moved toward the target (a digit stepped, a mark changed): click again.
                clicked = false;
            }
        }
        // Solves again only when the board differs from the one the plan was made for. The solver
        // is chosen by type, and Game of Light is used for any type other than Minesweeper and
        // Sudoku.
        if (!now.signature.equals(solvedSignature)) {
            SolveResult result = now.type == MiniGame.MINESWEEPER ? MinesweeperSolver.solve(now.minesweeper)
                    : now.type == MiniGame.SUDOKU ? SudokuSolver.solve(now.sudoku)
                    : GameOfLightSolver.solve(now.gol);
            plan = planner.plan(result, mode, ALLOW_PROBABILITY_MOVES, SAFE_TILE_THRESHOLD);
            solvedStatus = result.getStatus();
            solvedSignature = now.signature;
            sudokuCheckSent = false;
            golStartClicked = false;
        }
        // An unclicked Minesweeper action is checked against the board again, because a new plan
        // or a board change can make it stop applying; a clicked action is left to the
        // acknowledgement path above.
        if (activeAction != null && !clicked && now.type == MiniGame.MINESWEEPER
                && !MinesweeperActionGuard.valid(now.minesweeper, activeAction)) activeAction = null;
        if (activeAction == null) activeAction = next(now);
        if (activeAction == null) {
            idle(now, canAct);
            return;
        }
        // While the tracker still has a Game of Light press pending, no further click is sent
        // until the sequence updates.
        if (now.type == MiniGame.GAME_OF_LIGHT && bridge.tracker.isGameOfLightActionPending()) {
            status = "Waiting for sequence update";
            return;
        }
        click(mc, now, canAct);
    }

    /**
     * Takes plan entries in order. For Minesweeper it skips entries that MinesweeperActionGuard
     * rejects but leaves them in the plan; other games take the first entry. Returns null when
     * nothing qualifies.
     */
    private SolverAction next(DetectedGame now) {
        for (SolverAction action : plan) {
            if (now.type != MiniGame.MINESWEEPER || MinesweeperActionGuard.valid(now.minesweeper, action)) return action;
        }
        return null;
    }

    /** Nothing to click: say why, end a finished Sudoku with its check, start a waiting Game of Light. */
    private void idle(DetectedGame now, boolean canAct) {
        // Minesweeper counts as solved by its board, Sudoku by the solver's COMPLETE status; &&
        // binds tighter than ||, so each check pairs with its own game.
        if (now.type == MiniGame.MINESWEEPER && MinesweeperActionGuard.complete(now.minesweeper)
                || solvedStatus == SolveResult.Status.COMPLETE && now.type == MiniGame.SUDOKU) {
            // The check is sent once per plan, because sudokuCheckSent is reset whenever the
            // signature changes.
            if (now.type == MiniGame.SUDOKU && !sudokuCheckSent) {
                bridge.tracker.submitSudokuCheck(now);
                sudokuCheckSent = true;
            }
            status = "Board solved; waiting for the win";
        } else if (now.type == MiniGame.GAME_OF_LIGHT) {
            // golStartClicked stores whether the press succeeded, so a failed press on the board
            // centre is tried again on a later tick.
            if ("waiting_start".equals(now.gol.getStageId()) && canAct && !golStartClicked) {
                golStartClicked = bridge.activateBoardCenter(now.game);
            }
            status = "Watching sequence";
        } else if (solvedStatus == SolveResult.Status.PROBABILISTIC) {
            status = "No safe move; waiting for a guess";
        } else {
            status = "Waiting for board update";
        }
    }

    private void click(Minecraft mc, DetectedGame now, boolean canAct) {
        // Without a block for the cell there is nothing to aim at, so this tick only waits.
        int[] tile = getBlockPos(activeAction.position);
        if (tile == null) {
            status = "Waiting for board update";
            return;
        }
        MovingObjectPosition hit = null;
        // Aiming happens only when canAct. A tile still not visible after aiming keeps the session
        // navigating, and the next tick tries again.
        if (canAct && LootGamesInteractionHelper.preparePlayerPositionAndAim(mc.field_71439_g, tile[0], tile[1], tile[2], true)) {
            hit = LootGamesInteractionHelper.visibleTarget(mc, tile[0], tile[1], tile[2]);
        }
        if (hit == null) {
            status = "Navigating to " + verb(activeAction) + " tile";
            return;
        }
        // Picks a held item first, then clicks with the face and point of the visible hit; only
        // FLAG actions pass true as the last argument.
        LootGamesInteractionHelper.selectSafeInteractionItem(mc);
        if (!BaritoneBlockBridge.click(mc, tile[0], tile[1], tile[2], hit.field_72310_e, hit.field_72307_f,
                activeAction.type == SolverAction.Type.FLAG)) {
            // An unsent click leaves clicked false, so the next tick tries again.
            return;
        }
        // Records the signature and world time of the click for the acknowledgement check in tick,
        // and tells the tracker that a move was submitted.
        clicked = true;
        ackSignature = now.signature;
        clickMillis = millis(mc);
        bridge.tracker.recordSubmittedAction(now);
        status = activeAction.type == SolverAction.Type.REVEAL ? "Revealing tile"
                : activeAction.type == SolverAction.Type.FLAG ? "Flagging tile"
                : activeAction.type == SolverAction.Type.SET_VALUE ? "Setting number " + activeAction.value
                : "Pressing light tile";
    }

    /**
     * Uses the same type order as the status text in click; any type other than REVEAL, FLAG and
     * SET_VALUE reads as light.
     */
    private static String verb(SolverAction action) {
        return action.type == SolverAction.Type.REVEAL ? "reveal" : action.type == SolverAction.Type.FLAG ? "flag"
                : action.type == SolverAction.Type.SET_VALUE ? "number" : "light";
    }
}
