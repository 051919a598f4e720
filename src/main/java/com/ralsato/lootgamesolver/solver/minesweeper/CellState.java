/*
 * The four states a Minesweeper cell can be read in; only a REVEALED cell carries a meaningful
 * clue.
 */
package com.ralsato.lootgamesolver.solver.minesweeper;

public enum CellState {
    HIDDEN,
    QUESTION,
    FLAGGED,
    REVEALED
}
