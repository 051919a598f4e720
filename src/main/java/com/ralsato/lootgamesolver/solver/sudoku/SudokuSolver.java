/*
 * Turns a SudokuBoard into moves. The givens are copied into a scratch grid and solved in place by
 * recursive backtracking. Every open cell whose player value differs from the solved digit then
 * becomes one SET_VALUE action. The board itself is only read.
 */
package com.ralsato.lootgamesolver.solver.sudoku;

import com.ralsato.lootgamesolver.core.CellPosition;
import com.ralsato.lootgamesolver.core.SolveResult;
import com.ralsato.lootgamesolver.core.SolverAction;

import java.util.ArrayList;
import java.util.List;

/** Solves the givens and asks for one SET_VALUE per open cell whose player value differs from the solution. */
public final class SudokuSolver {
    private SudokuSolver() {}

    public static SolveResult solve(SudokuBoard board) {
        // This is a copy so that fill can write guesses and undo them without touching the board's
        // givens.
        int[][] grid = new int[9][9];
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) grid[row][col] = board.get(row, col);
        }
        // fill returns false for a given outside 0..9, for two equal givens in one row, column or
        // box, or when no solution exists.
        if (!fill(grid)) return SolveResult.of(SolveResult.Status.INVALID);
        List<SolverAction> actions = new ArrayList<SolverAction>();
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // Only cells with no given are compared. An open cell the player left at 0 always
                // differs from its solved digit 1..9, so it also gets an action.
                if (board.get(row, col) == 0 && board.getPlayerValue(row, col) != grid[row][col]) {
                    // CellPosition is built column first, then row.
                    actions.add(new SolverAction(new CellPosition(col, row), SolverAction.Type.SET_VALUE, grid[row][col]));
                }
            }
        }
        // With no differing cell the result is COMPLETE and carries no actions. Otherwise it is
        // CERTAIN, holding the actions and 1.0.
        return actions.isEmpty() ? SolveResult.of(SolveResult.Status.COMPLETE)
                : new SolveResult(SolveResult.Status.CERTAIN, actions, 1.0);
    }

    /** Fills the empty cells in place, fewest candidates first; false when the givens clash or have no solution. */
    private static boolean fill(int[][] grid) {
        // A bestRow of -1 means no empty cell has been seen yet in this scan. It is also the
        // signal that the grid is full.
        int bestRow = -1;
        int bestCol = -1;
        int bestFree = 0;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                int value = grid[row][col];
                if (value < 0 || value > 9) return false;
                int free = candidates(grid, row, col);
                if (value != 0) {
                    // Each given is checked against its peers on every call. For example, a 5 at
                    // (0,0) and a 5 at (0,4) each clear bit 5 in the other's candidates, so the
                    // scan fails.
                    if ((free & 1 << value) == 0) return false;
                } else if (bestRow < 0 || Integer.bitCount(free) < Integer.bitCount(bestFree)) {
                    bestRow = row;
                    bestCol = col;
                    bestFree = free;
                }
            }
        }
        // No empty cell is left and every given was consistent, so the grid is solved.
        if (bestRow < 0) return true;
        for (int digit = 1; digit <= 9; digit++) {
            if ((bestFree & 1 << digit) == 0) continue;
            grid[bestRow][bestCol] = digit;
            // Each recursive call rescans the whole grid with the new digit in place. On success
            // the grid is left holding the full solution.
            if (fill(grid)) return true;
        }
        // The cell is reset so the caller's next scan sees it as empty again and can try its own
        // next digit.
        grid[bestRow][bestCol] = 0;
        return false;
    }

    /** Bit d set when digit d is not used elsewhere in the cell's row, column or box. */
    private static int candidates(int[][] grid, int row, int col) {
        // Bit d is set for every digit d seen in a peer cell. Empty peers set bit 0, which is
        // dropped at the end.
        int used = 0;
        for (int i = 0; i < 9; i++) {
            if (i != col) used |= 1 << grid[row][i];
            if (i != row) used |= 1 << grid[i][col];
            // Maps i = 0..8 across the cell's 3x3 box. For row 4, col 7 the box starts at (3,6),
            // so i = 5 gives (4,8).
            int r = row / 3 * 3 + i / 3;
            int c = col / 3 * 3 + i % 3;
            // The cell itself is skipped in all three units, so a given never counts as clashing
            // with itself.
            if (r != row || c != col) used |= 1 << grid[r][c];
        }
        // 0x3FE keeps only bits 1..9. This drops bit 0 from empty peers and any higher bits.
        return ~used & 0x3FE;
    }
}
