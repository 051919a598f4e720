/*
 * Immutable cell value whose constructor is private, so the four factories are the only way to
 * obtain one. The three clueless states are shared single instances, while each revealed cell is a
 * new object holding its clue.
 */
package com.ralsato.lootgamesolver.solver.minesweeper;

/** One Minesweeper cell as read from the board; a revealed cell carries its clue. */
public final class MinesweeperCell {
    private static final MinesweeperCell HIDDEN = new MinesweeperCell(CellState.HIDDEN, 0);
    private static final MinesweeperCell QUESTION = new MinesweeperCell(CellState.QUESTION, 0);
    /**
     * These three carry clue 0, so getClue on a cell that is not revealed reads 0.
     */
    private static final MinesweeperCell FLAGGED = new MinesweeperCell(CellState.FLAGGED, 0);

    private final CellState state;
    private final int clue;

    private MinesweeperCell(CellState state, int clue) {
        this.state = state;
        this.clue = clue;
    }

    public static MinesweeperCell unknown() {
        return HIDDEN;
    }

    public static MinesweeperCell question() {
        return QUESTION;
    }

    public static MinesweeperCell flagged() {
        return FLAGGED;
    }

    public static MinesweeperCell revealed(int clue) {
        // The clue is not range-checked here; MinesweeperSolver turns a clue outside 0..8 into
        // INVALID.
        return new MinesweeperCell(CellState.REVEALED, clue);
    }

    public CellState getState() {
        return state;
    }

    /** Mines around a revealed cell. */
    public int getClue() {
        return clue;
    }
}
