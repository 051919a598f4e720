/*
 * Reads LootGames mini-game state on the client through reflection and tracks whether solver
 * clicks have taken effect. readMinesweeper, readSudoku and readGameOfLight turn the game object's
 * board into a solver board, a text signature and a map from cell to block coordinates built by
 * boardBlock, then wrap them in a DetectedGame. For Game of Light, recordSubmittedAction captures
 * the stage, mark appearance and symbol count when a click is sent. actionComplete later compares
 * a fresh snapshot against that capture to decide whether the click landed, was denied, or is
 * still waiting. The gol fields are mutable state shared by these three methods, and
 * readGameOfLight wipes them when the game object or a non-waiting stage changes.
 */
package com.ralsato.lootgamesolver.minecraft;

import com.ralsato.lootgamesolver.LootGameSolver;
import com.ralsato.lootgamesolver.core.CellPosition;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.core.SolverAction;
import com.ralsato.lootgamesolver.solver.gol.GameOfLightBoard;
import com.ralsato.lootgamesolver.solver.minesweeper.CellState;
import com.ralsato.lootgamesolver.solver.minesweeper.MinesweeperBoard;
import com.ralsato.lootgamesolver.solver.minesweeper.MinesweeperCell;
import com.ralsato.lootgamesolver.solver.sudoku.SudokuBoard;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;

public final class LootGamesActionTracker
{
    /* ------------------------------------------------------------------
     * Game of Light client-state tracking.
     * ------------------------------------------------------------------ */

    Object golGame;
    /**
     * Together with golGame, this is the game and stage object from the last readGameOfLight call.
     * Both are compared by identity, so a new game or a new stage object resets tracking.
     */
    Object golStage;
    /** The stage object in effect when the pending action was submitted. */
    Object golPendingStage;
    /** Mark appearance captured at submission; a change means the server responded. */
    Object golPendingAppearance;
    /**
     * String form of the mark's state at submission. It is compared alongside the appearance
     * object's identity, so a state change on the same object still counts as a response.
     */
    String golPendingAppearanceState;
    /** Client-known symbol count captured at submission. */
    int golPendingSymbol;
    /**
     * Set by recordSubmittedAction. actionComplete clears it when the stage object changes, the
     * symbol count advances, or the mark turns ACCEPTED or DENIED.
     */
    boolean golActionPending;
    /** Set when the server answered a node selection with DENIED. */
    boolean golActionRejected;
    /** Cleared together with the other pending-action state; counts as pending while set. */
    boolean golAcceptedAwaitingRefresh;
    /** Stage id at the moment of the last denial. */
    String golRejectedStageId;
    /** Last sequence seen during show_sequence, used when the waiting stage reports none. */
    final List<CellPosition> golSequence = new ArrayList<>();
    /** Symbols the server has accepted so far in the current sequence. */
    int golSubmitted;

    /* ------------------------------------------------------------------
     * Generic actions.
     * ------------------------------------------------------------------ */

    /*
     * <p>Forgets any Game of Light click awaiting the server's verdict.</p>
     */
    public void resetGameOfLightPendingAction()
    {
        // Clears the same fields as clearGameOfLightAction. golSubmitted and golSequence are kept,
        // so progress through the current sequence survives.
        this.golActionPending = false;
        this.golActionRejected = false;
        this.golAcceptedAwaitingRefresh = false;
        this.golPendingStage = null;
        this.golPendingAppearance = null;
        this.golPendingAppearanceState = null;
        this.golPendingSymbol = 0;
        this.golRejectedStageId = null;
    }

    /*
     * <p>True while a Game of Light click is still awaiting its verdict, was rejected, or was
     * accepted and is awaiting a refresh.</p>
     */
    public boolean isGameOfLightActionPending()
    {
        // A rejection counts as pending here. This stays true until the rejection is cleared, or
        // until recordSubmittedAction sees a different stage id.
        return this.golActionPending || this.golActionRejected || this.golAcceptedAwaitingRefresh;
    }

    public boolean requiresMinesweeperOpeningClick(final DetectedGame detected)
    {
        // Only the game type is checked; the board state plays no part.
        return detected != null && detected.type == MiniGame.MINESWEEPER;
    }

    /* ------------------------------------------------------------------
     * Game Tracking.
     * ------------------------------------------------------------------ */

    public int currentMinesweeperLevel(final Object game)
    {
        // -1 means the object is not a Minesweeper game or the level could not be read. The class
        // is matched by exact name, so subclasses are rejected.
        if (game == null || !LootGamesTileAccess.MS_GAME.equals(game.getClass().getName()))
        {
            return -1;
        }

        try
        {
            final Field level = LootGamesTileAccess.getFieldRecursive(game.getClass(), "currentLevel");
            // getInt throws if currentLevel is not an integral type that widens to int; that lands
            // in the catch and also yields -1.
            return level == null ? -1 : level.getInt(game);
        }
        catch (final Exception e)
        {
            LootGameSolver.LOG.debug("Could not read the Minesweeper stage", e);
            return -1;
        }
    }

    /**
     * Prefers a public field cIsGenerated, since getField sees only public members. When that
     * field does not exist, it falls back to reading isBoardGenerated as a boolean. Any other
     * failure propagates to the caller.
     */
    public static boolean minesweeperGenerated(final Object game) throws Exception
    {
        try
        {
            return game.getClass().getField("cIsGenerated").getBoolean(game);
        }
        catch (final NoSuchFieldException absent)
        {
            return LootGamesTileAccess.bool(game, "isBoardGenerated");
        }
    }

    public boolean canOpenMinesweeperBoard(final Object game)
    {
        if (game == null || !LootGamesTileAccess.MS_GAME.equals(game.getClass().getName()))
        {
            return false;
        }

        try
        {
            // An already generated board cannot be opened again. Only an ungenerated board whose
            // stage id is waiting qualifies.
            if (minesweeperGenerated(game))
            {
                return false;
            }

            final Object stage = LootGamesTileAccess.invoke(game, "getStage");
            // String.valueOf turns a null id into "null", which fails the comparison rather than
            // throwing.
            return "waiting".equals(String.valueOf(LootGamesTileAccess.invoke(stage, "getID")));
        }
        catch (final Exception e)
        {
            LootGameSolver.LOG.debug("Could not read the Minesweeper attempt state", e);
            return false;
        }
    }

    /**
     * Tries three sources in order: the generic board size, then the Minesweeper board size, then
     * the game's centre point lowered to the floor. For a size of 7 the centre cell is (3,3); for
     * 8 it is (4,4).
     */
    public int[] gameCenter(final Object game)
    {
        try
        {
            if (game != null)
            {
                try
                {
                    // Any failure here, such as the method not existing, is swallowed so the next
                    // source is tried.
                    final int size = LootGamesTileAccess.number(LootGamesTileAccess.invoke(game, "getCurrentBoardSize"));
                    if (size > 0)
                    {
                        return this.boardBlock(game, new CellPosition(size / 2, size / 2));
                    }
                }
                catch (final Exception ignored)
                {
                }
            }

            if (game != null && LootGamesTileAccess.MS_GAME.equals(game.getClass().getName()))
            {
                final Object board = LootGamesTileAccess.invoke(game, "getBoard");
                final int size = LootGamesTileAccess.number(LootGamesTileAccess.invoke(board, "size"));
                if (size > 0)
                {
                    return this.boardBlock(game, new CellPosition(size / 2, size / 2));
                }
            }

            final Object center = LootGamesTileAccess.invoke(game, "getGameCenter");
            final int x = LootGamesTileAccess.number(LootGamesTileAccess.invoke(center, "getX"));
            final int y = LootGamesTileAccess.number(LootGamesTileAccess.invoke(center, "getY"));
            final int z = LootGamesTileAccess.number(LootGamesTileAccess.invoke(center, "getZ"));
            final Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71441_e != null)
            {
                // Scans from the centre y down to y-5 and stops early once the world check at a
                // position fails. It returns the first non-null block other than
                // Blocks.field_150350_a whose material test passes; for example, y=64 checks 64
                // down to 59.
                for (int floorY = y; floorY >= y - 5 && mc.field_71441_e.func_72899_e(x, floorY, z); --floorY)
                {
                    final Block block = mc.field_71441_e.func_147439_a(x, floorY, z);
                    if (block != null && block != Blocks.field_150350_a && block.func_149688_o().func_76220_a())
                    {
                        return new int[] { x, floorY, z };
                    }
                }
            }
            // With no world, or no qualifying block found, the raw centre is used unchanged.
            return new int[] { x, y, z };
        }
        catch (final Exception e)
        {
            LootGameSolver.LOG.debug("Could not read the LootGames board center", e);
            // Callers get null when the centre cannot be read at all.
            return null;
        }
    }

    public void recordSubmittedAction(final DetectedGame snapshot)
    {
        // Only Game of Light actions are tracked; other types return without touching any state.
        if (snapshot.type != MiniGame.GAME_OF_LIGHT)
        {
            return;
        }
        // Skips while a click is already pending, or while a denial from this same stage is still
        // in effect. This keeps the capture of the first click from being overwritten.
        if (this.golActionPending || this.golActionRejected
                && (snapshot.gol != null && this.golRejectedStageId.equals(snapshot.gol.getStageId())))
        {
            return;
        }
        if (this.golActionRejected && snapshot.gol != null && !this.golRejectedStageId.equals(snapshot.gol.getStageId()))
        {
            // The stage changed since the denial: drop the rejection.
            this.golActionRejected = false;
            this.golRejectedStageId = null;
        }
        // Captures the identity of the stage and the mark appearance, plus the mark's state name.
        // actionComplete treats any later difference as the server's response.
        this.golPendingStage = readGameStage(snapshot.game);
        this.golPendingAppearance = readMarkAppearance(snapshot.game);
        this.golPendingAppearanceState = readMarkStateName(this.golPendingAppearance);
        // Without client Game of Light data, falls back to the tracker's own submitted count.
        this.golPendingSymbol = snapshot.gol != null ? snapshot.gol.getCurrentSymbol() : this.golSubmitted;
        this.golActionPending = true;
        // If the client stage already shows an empty sequence, count the click as submitted
        // right away.
        if (snapshot.gol != null && "waiting_for_sequence".equals(snapshot.gol.getStageId()))
        {
            try
            {
                // Reads the sequence from the stage captured above. The catch also covers a null
                // stage or a field that is not a List.
                final Field sequence = LootGamesTileAccess.getFieldRecursive(this.golPendingStage.getClass(), "sequence");
                if (sequence != null && ((List<?>) sequence.get(this.golPendingStage)).isEmpty()) // NOSONAR
                {
                    // For example, pending symbol 2 sets golSubmitted to 3. All pending state is
                    // then cleared, so actionComplete finds nothing pending.
                    this.golSubmitted = this.golPendingSymbol + 1;
                    this.clearGameOfLightAction();
                }
            }
            catch (final Exception e)
            {
                LootGameSolver.LOG.debug("Could not read client sequence progress", e);
            }
        }
    }

    /**
     * Returns true once the snapshot shows the action took effect. For Minesweeper, a position off
     * the board counts as done, REVEAL and FLAG need the matching cell state, and any other action
     * type falls through to false.
     */
    public boolean actionComplete(final DetectedGame current, final SolverAction action)
    {
        if (current.type == MiniGame.MINESWEEPER)
        {
            if (!current.minesweeper.contains(action.position))
            {
                return true;
            }
            final MinesweeperCell cell = current.minesweeper.get(action.position);
            if (action.type == SolverAction.Type.REVEAL)
            {
                return cell.getState() == CellState.REVEALED;
            }
            if (action.type == SolverAction.Type.FLAG)
            {
                return cell.getState() == CellState.FLAGGED;
            }
        }
        else if (current.type == MiniGame.SUDOKU && action.type == SolverAction.Type.SET_VALUE)
        {
            // Compare the player board read from the source with the action's target value.
            if (current.sudokuPlayerValues != null) {
                // Indexed [row][column], that is [y][x], matching how readSudoku fills
                // sudokuPlayerValues.
                return current.sudokuPlayerValues[action.position.y][action.position.x] == action.value;
            }
            // Without player values the action is treated as complete.
            return true;
        }
        else if (current.type == MiniGame.GAME_OF_LIGHT)
        {
            // Without Game of Light data in the snapshot, keeps waiting.
            if (current.gol == null)
            {
                return false;
            }

            // The stage changed since submission: the action is done.
            final Object liveStage = readGameStage(current.game);
            // Identity comparison: a different stage object means the server has moved the game
            // on.
            if (liveStage != null && this.golPendingStage != null && liveStage != this.golPendingStage)
            {
                this.clearGameOfLightAction();
                return true;
            }

            final int currentSymbol = current.gol.getCurrentSymbol();

            // The client's current symbol moved past the one captured at submission.
            if (currentSymbol > this.golPendingSymbol)
            {
                // Keeps the larger count so golSubmitted never moves backward; for example,
                // submitted 1 with the client now at 3 gives 3.
                this.golSubmitted = Math.max(this.golSubmitted, currentSymbol);
                this.clearGameOfLightAction();
                return true;
            }

            // Stay blocked while the stage of the denial is still in effect.
            if (this.golActionRejected && this.golRejectedStageId != null
                    && this.golRejectedStageId.equals(current.gol.getStageId())) return false;
            // Nothing pending means done. This includes a denial recorded on an earlier stage,
            // since a denial also clears golActionPending.
            if (!this.golActionPending) return true;
            if (this.golActionRejected) return false;

            // Only the waiting stage reports a verdict through the mark appearance.
            if (!"waiting_for_sequence".equals(current.gol.getStageId())) return false;

            final Object appearance = readMarkAppearance(current.game);
            final String stateName = readMarkStateName(appearance);
            // A verdict is detected when the appearance object is replaced or its state name
            // differs from the captured one.
            final boolean appearanceChanged = appearance != this.golPendingAppearance
                                                   || !Objects.equals(stateName, this.golPendingAppearanceState);
            if (appearanceChanged && "ACCEPTED".equalsIgnoreCase(stateName))
            {
                // Advance past the accepted symbol even if the client count has not moved, e.g.
                // golSubmitted 2 and golPendingSymbol 2 give 3; a larger client count then wins
                // just below.
                this.golSubmitted = Math.max(this.golSubmitted + 1, this.golPendingSymbol + 1);
                this.clearGameOfLightAction();
                this.golSubmitted = Math.max(this.golSubmitted, currentSymbol);
                // Returns false even after acceptance, so this pass still reports the click as
                // unconfirmed. The next call finds nothing pending and returns true.
                return false;
            }
            if (appearanceChanged && "DENIED".equalsIgnoreCase(stateName))
            {
                // A denial stops pending and records the stage id. Later calls to this method and
                // to recordSubmittedAction stay blocked until the stage id changes.
                this.golActionPending = false;
                this.golActionRejected = true;
                this.golRejectedStageId = current.gol.getStageId();
            }
            // No verdict yet, or a state other than ACCEPTED or DENIED, so it keeps waiting.
            return false;
        }

        return false;
    }

    /**
     * Null for a null game or on any reflection failure. Callers compare the result by identity.
     */
    public static Object readGameStage(final Object game)
    {
        if (game == null)
        {
            return null;
        }

        try
        {
            return LootGamesTileAccess.invoke(game, "getStage");
        }
        catch (final Exception ignored)
        {
            return null;
        }
    }

    /**
     * Reads specialMarkAppearance through getFieldRecursive. Returns null if the field is absent
     * or cannot be read.
     */
    public static Object readMarkAppearance(final Object game)
    {
        if (game == null)
        {
            return null;
        }

        try
        {
            final Field field = LootGamesTileAccess.getFieldRecursive(game.getClass(), "specialMarkAppearance");
            return field != null ? field.get(game) : null;
        }
        catch (final Exception ignored)
        {
            return null;
        }
    }

    /**
     * Null for a null appearance, or when getState cannot be invoked.
     */
    public static Object readMarkState(final Object appearance)
    {
        if (appearance == null)
        {
            return null;
        }

        try
        {
            return LootGamesTileAccess.invoke(appearance, "getState");
        }
        catch (final Exception ignored)
        {
            return null;
        }
    }

    public static String readMarkStateName(final Object appearance)
    {
        final Object state = readMarkState(appearance);
        // Null stays null instead of becoming the text "null", so Objects.equals in actionComplete
        // treats two absent states as equal.
        return state != null ? String.valueOf(state) : null;
    }

    /**
     * Keeps golSubmitted and golSequence; only the per-click capture is wiped.
     */
    public void clearGameOfLightAction()
    {
        this.golActionPending = false;
        this.golActionRejected = false;
        this.golAcceptedAwaitingRefresh = false;
        this.golPendingStage = null;
        this.golPendingAppearance = null;
        this.golPendingAppearanceState = null;
        this.golPendingSymbol = 0;
        this.golRejectedStageId = null;
    }

    public void submitSudokuCheck(final DetectedGame snapshot)
    {
        // Builds the CPSudokuEndGameCheck packet by reflection and sends it through the game's
        // sendFeedbackPacket. Nothing happens for a missing snapshot or game, and any reflection
        // failure is logged as a warning.
        if (snapshot == null || snapshot.game == null)
        {
            return;
        }

        try
        {
            final Class<?> packetClass = Class.forName("ru.timeconqueror.lootgames.common.packet.game.sudoku.CPSudokuEndGameCheck");
            final Class<?> posClass = Class.forName(LootGamesTileAccess.POS);

            // The packet is sent with position (0,0).
            final Constructor<?> posCons = posClass.getConstructor(int.class, int.class);
            final Object pos = posCons.newInstance(0, 0);

            final Constructor<?> packetCons = packetClass.getConstructor(posClass);
            final Object packet = packetCons.newInstance(pos);

            // Find sendFeedbackPacket
            Method send = null;
            // getMethods lists public methods, including inherited ones. The first
            // sendFeedbackPacket with one parameter is used; if none exists, nothing is sent and
            // nothing is logged.
            for (final Method m : snapshot.game.getClass().getMethods())
            {
                if ("sendFeedbackPacket".equals(m.getName()))
                {
                     if (m.getParameterTypes().length == 1)
                     {
                         send = m;
                         break;
                     }
                }
            }

            if (send != null)
            {
                send.invoke(snapshot.game, packet);
            }
        }
        catch (final Exception e)
        {
            LootGameSolver.LOG.warn("Failed to submit Sudoku end game check packet", e);
        }
    }

    /**
     * Wraps boardBlock and turns any failure into null.
     */
    public int[] getBlockPos(final Object game, final CellPosition position)
    {
        try
        {
            return this.boardBlock(game, position);
        }
        catch (final Exception e)
        {
            return null;
        }
    }

    /**
     * Converts a board cell to world coordinates through the game's convertToBlockPos, passing the
     * cell's x and y as a position object. Whatever the reflection calls throw is passed on.
     */
    public int[] boardBlock(final Object game, final CellPosition position) throws Exception
    {
        final Object result = LootGamesTileAccess.invoke(game, "convertToBlockPos", LootGamesTileAccess.createPos(position.x, position.y));
        return new int[] {
            LootGamesTileAccess.number(LootGamesTileAccess.invoke(result, "getX")),
            LootGamesTileAccess.number(LootGamesTileAccess.invoke(result, "getY")),
            LootGamesTileAccess.number(LootGamesTileAccess.invoke(result, "getZ"))
        };
    }

    /**
     * Maps each cell of a width by height grid to its block coordinates. Cells whose conversion
     * fails are left out, so a lookup for them returns null; a 9 by 9 grid makes 81 conversion
     * calls.
     */
    public Map<CellPosition, int[]> precomputePositions(final Object game, final int width, final int height)
    {
        final Map<CellPosition, int[]> map = new HashMap<>();
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                final CellPosition pos = new CellPosition(x, y);
                try
                {
                    final int[] block = this.boardBlock(game, pos);
                    map.put(pos, block);
                }
                catch (final Exception ignored)
                {
                }
            }
        }
        return map;
    }

    public DetectedGame readMinesweeper(final Object game) throws Exception
    {
        // Returns null until the board is generated. Each cell becomes a solver cell and one
        // signature character: F for a flag, ? for a question mark, # for other hidden cells, or
        // the digit of a revealed clue.
        if (!minesweeperGenerated(game))
        {
            return null;
        }

        final Object rawBoard = LootGamesTileAccess.invoke(game, "getBoard");
        if (rawBoard == null)
        {
            return null;
        }
        final int size = LootGamesTileAccess.number(LootGamesTileAccess.invoke(rawBoard, "size"));
        final int mines = LootGamesTileAccess.number(LootGamesTileAccess.invoke(rawBoard, "getBombCount"));
        // The game board is square, so size serves as both width and height.
        final MinesweeperBoard board = new MinesweeperBoard(size, size, mines);
        final StringBuilder sig = new StringBuilder(size * size);

        // Visits cells column by column with x outer, so a 3 by 3 board gives a 9-character
        // signature in that order.
        for (int x = 0; x < size; x++)
        {
            for (int y = 0; y < size; y++)
            {
                final Object field = LootGamesTileAccess.invoke(rawBoard, "getField", LootGamesTileAccess.createPos(x, y));
                final boolean hidden = LootGamesTileAccess.bool(field, "isHidden");
                final String mark = String.valueOf(LootGamesTileAccess.invoke(field, "getMark"));
                if (hidden)
                {
                    if ("FLAG".equals(mark))
                    {
                        board.set(x, y, MinesweeperCell.flagged());
                        sig.append('F');
                    }
                    else if ("QUESTION".equals(mark) || "QUESTION_MARK".equals(mark))
                    {
                        board.set(x, y, MinesweeperCell.question());
                        sig.append('?');
                    }
                    else
                    {
                        board.set(x, y, MinesweeperCell.unknown());
                        sig.append('#');
                    }
                }
                else
                {
                    final int clue = LootGamesTileAccess.number(LootGamesTileAccess.invoke(LootGamesTileAccess.invoke(field, "getType"), "getId"));
                    board.set(x, y, MinesweeperCell.revealed(clue));
                    // Clue 0 appends '0' and clue 3 appends '3'.
                    sig.append((char) ('0' + clue));
                }
            }
        }

        final Map<CellPosition, int[]> posMap = this.precomputePositions(game, size, size);
        return DetectedGame.minesweeper(game, board, sig.toString(), posMap);
    }

    public DetectedGame readSudoku(final Object game) throws Exception
    {
        final Object rawBoard = LootGamesTileAccess.invoke(game, "getBoard");
        // Returns null when there is no board or it is not yet generated.
        if (rawBoard == null || !LootGamesTileAccess.bool(rawBoard, "isGenerated"))
        {
            return null;
        }

        final SudokuBoard board = new SudokuBoard();
        final int[][] playerValues = new int[9][9];
        // Each cell adds two characters, so the 81 cells give a 162-character signature.
        final StringBuilder sig = new StringBuilder(500);

        for (int y = 0; y < 9; y++)
        {
            for (int x = 0; x < 9; x++)
            {
                // The game's getters take (x, y), while SudokuBoard takes (row, col), hence the
                // swap below.
                final int puzzleVal = LootGamesTileAccess.number(LootGamesTileAccess.invoke(rawBoard, "getPuzzleValue", x, y));
                final int playerVal = LootGamesTileAccess.number(LootGamesTileAccess.invoke(rawBoard, "getPlayerValue", x, y));
                board.set(y, x, puzzleVal); // SudokuBoard uses row, col
                board.setPlayerValue(y, x, playerVal);
                playerValues[y][x] = playerVal;
                // Appends the puzzle value, then the player value; puzzle 5 with an empty player
                // value 0 appends "50".
                sig.append((char) ('0' + puzzleVal)).append((char) ('0' + playerVal));
            }
        }

        final Map<CellPosition, int[]> posMap = this.precomputePositions(game, 9, 9);
        return DetectedGame.sudoku(game, board, playerValues, null, sig.toString(), posMap);
    }

    public DetectedGame readGameOfLight(final Object game) throws Exception
    {
        // Returns null without a stage, or for any stage id outside the four handled ones. It
        // keeps the last shown sequence and the submitted count across calls, trims the symbols
        // already entered, and builds a board with a signature.
        final Object stage = LootGamesTileAccess.invoke(game, "getStage");
        if (stage == null)
        {
            return null;
        }

        final String stageId = String.valueOf(LootGamesTileAccess.invoke(stage, "getID"));
        if (!"waiting_start".equals(stageId) && !"show_sequence".equals(stageId) && !"waiting_for_sequence".equals(stageId) && !"under_expanding".equals(stageId))
        {
            return null;
        }

        // A different game object, or a new stage object that is not waiting_for_sequence, wipes
        // all tracking. Entering waiting_for_sequence keeps golSequence and golSubmitted from
        // show_sequence.
        if (this.golGame != game || (this.golStage != stage && !"waiting_for_sequence".equals(stageId)))
        {
            this.golSequence.clear();
            this.golSubmitted = 0;
            this.golActionPending = false;
            this.golActionRejected = false;
            this.golAcceptedAwaitingRefresh = false;
            this.golRejectedStageId = null;
            this.golPendingStage = null;
            this.golPendingAppearance = null;
            this.golPendingAppearanceState = null;
            this.golPendingSymbol = 0;
        }
        this.golGame = game;
        this.golStage = stage;

        // Board size is tried from getSize, getBoardSize, the stage's getSize, then a size field;
        // 3 is used if all fail.
        int boardSize = 3;
        try
        {
            boardSize = LootGamesTileAccess.number(LootGamesTileAccess.invoke(game, "getSize"));
        }
        catch (final Exception e1)
        {
            try
            {
                boardSize = LootGamesTileAccess.number(LootGamesTileAccess.invoke(game, "getBoardSize"));
            }
            catch (final Exception e2)
            {
                try
                {
                    boardSize = LootGamesTileAccess.number(LootGamesTileAccess.invoke(stage, "getSize"));
                }
                catch (final Exception e3)
                {
                    try
                    {
                        final Field f = LootGamesTileAccess.getFieldRecursive(game.getClass(), "size");
                        if (f != null)
                        {
                            boardSize = f.getInt(game);
                        }
                    }
                    catch (final Exception ignored)
                    {
                    }
                }
            }
        }

        // A zero or negative size also falls back to 3.
        if (boardSize <= 0) boardSize = 3;

        List<CellPosition> sequence = new ArrayList<>();
        int currentSymbol = 0;
        if ("show_sequence".equals(stageId) || "waiting_for_sequence".equals(stageId))
        {
            try
            {
                // Each entry's getPos coordinates become a CellPosition. A failure part way keeps
                // the entries read before it and leaves currentSymbol at its value so far.
                final Field seqField = LootGamesTileAccess.getFieldRecursive(stage.getClass(), "sequence");
                if (seqField != null)
                {
                    final List<?> list = (List<?>) seqField.get(stage);
                    if (list != null)
                    {
                        for (final Object sym : list)
                        {
                            final Object pos2i = LootGamesTileAccess.invoke(sym, "getPos");
                            final int px = LootGamesTileAccess.number(LootGamesTileAccess.invoke(pos2i, "getX"));
                            final int py = LootGamesTileAccess.number(LootGamesTileAccess.invoke(pos2i, "getY"));
                            sequence.add(new CellPosition(px, py));
                        }
                    }
                }

                if ("waiting_for_sequence".equals(stageId))
                {
                    final Field curField = LootGamesTileAccess.getFieldRecursive(stage.getClass(), "currentSymbol");
                    if (curField != null)
                    {
                        // currentSymbol is how many symbols of the sequence the client has
                        // entered.
                        currentSymbol = curField.getInt(stage);
                    }
                }
            }
            catch (final Exception e)
            {
                LootGameSolver.LOG.debug("Error reading Game of Light sequence data", e);
            }
        }

        if ("show_sequence".equals(stageId))
        {
            this.golSequence.clear();
            this.golSequence.addAll(sequence);
            // A new sequence is shown; start counting submitted symbols from zero.
            this.golSubmitted = 0;
        }
        else if ("waiting_for_sequence".equals(stageId) && sequence.isEmpty())
        {
            // The waiting stage exposed no sequence, so the one recorded during show_sequence is
            // reused, along with the tracker's own count.
            sequence = new ArrayList<>(this.golSequence);
            currentSymbol = this.golSubmitted;
        }
        // Never report fewer symbols than this tracker has already counted as submitted.
        if ("waiting_for_sequence".equals(stageId))
        {
            currentSymbol = Math.max(currentSymbol, this.golSubmitted);
        }
        if ("waiting_for_sequence".equals(stageId) && currentSymbol > 0 && currentSymbol <= sequence.size())
        {
            // Drops symbols already entered: with a 5-symbol sequence and currentSymbol 2, the
            // remaining 3 are reported. A count larger than the sequence leaves it untouched.
            sequence = new ArrayList<>(sequence.subList(currentSymbol, sequence.size()));
        }

        // The flag is true when a recorded sequence exists and all of its symbols have been
        // entered, for example 4 of 4.
        final GameOfLightBoard board = new GameOfLightBoard(stageId, sequence, boardSize,
                !this.golSequence.isEmpty() && currentSymbol == this.golSequence.size(), currentSymbol);
        // Any change in stage, size, progress, or remaining symbols yields a different signature.
        final String signature = stageId + ":" + boardSize + ":" + currentSymbol + ":" + sequence.size() + ":" + sequence.toString();
        // The position map covers the whole square board, not just the sequence cells.
        final Map<CellPosition, int[]> posMap = this.precomputePositions(game, boardSize, boardSize);
        return DetectedGame.gameOfLight(game, board, signature, posMap);
    }
}
