/*
 * Keeps two independent 9x9 grids for one puzzle, the fixed givens and the player's entries, read
 * and written by (row, col) with 0 meaning empty. SudokuSolver solves from the givens and compares
 * the result against the player grid.
 */
package com.ralsato.lootgamesolver.solver.sudoku;

/** A 9x9 Sudoku: the given (puzzle) values and the player's values, indexed (row, col); 0 is empty. */
public final class SudokuBoard {
    private final int[][] givens = new int[9][9];
    private final int[][] playerValues = new int[9][9];

    /**
     * No range checks are made: a row or col outside 0..8 throws ArrayIndexOutOfBoundsException,
     * and any int value is stored as is.
     */
    public void set(int row, int col, int value) {
        givens[row][col] = value;
    }

    public void setPlayerValue(int row, int col, int value) {
        playerValues[row][col] = value;
    }

    public int get(int row, int col) {
        return givens[row][col];
    }

    public int getPlayerValue(int row, int col) {
        return playerValues[row][col];
    }
}
