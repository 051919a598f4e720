/*
 * Static checks that keep a Minesweeper solver from acting on a finished board or on cells that
 * must not be clicked.
 */
package com.ralsato.lootgamesolver.client.puzzle;

import com.ralsato.lootgamesolver.core.SolverAction;
import com.ralsato.lootgamesolver.solver.minesweeper.CellState;
import com.ralsato.lootgamesolver.solver.minesweeper.MinesweeperBoard;

public final class MinesweeperActionGuard {
    private MinesweeperActionGuard() {}

    /**
     * Complete when the non-revealed cells equal the mine count, e.g. 10 mines with exactly 10
     * hidden or flagged cells.
     */
    public static boolean complete(MinesweeperBoard board) {
        int hidden = 0;
        for (int y = 0; y < board.getHeight(); y++) {
            for (int x = 0; x < board.getWidth(); x++) {
                if (board.get(x, y).getState() != CellState.REVEALED) hidden++;
            }
        }
        return hidden == board.getMineCount();
    }

    /**
     * Rejects a null action, a target off the board, a revealed or flagged target, and every
     * action once the board is complete.
     */
    public static boolean valid(MinesweeperBoard board, SolverAction action) {
        if (action == null || !board.contains(action.position) || complete(board)) return false;
        CellState state = board.get(action.position).getState();
        return state != CellState.REVEALED && state != CellState.FLAGGED;
    }
}
