/*
 * An immutable move on one board cell, pairing a position with a move type and, for Sudoku, the
 * digit to set. Its fields are public and final, and it defines no equality.
 */
package com.ralsato.lootgamesolver.core;

/** One move on a board: reveal or flag a Minesweeper cell, set a Sudoku digit, press a Game of Light tile. */
public final class SolverAction {
    public enum Type {
        REVEAL,
        FLAG,
        SET_VALUE,
        PRESS
    }

    public final CellPosition position;
    public final Type type;
    /** The Sudoku digit for SET_VALUE; 0 for the other types. */
    public final int value;

    public SolverAction(CellPosition position, Type type, int value) {
        this.position = position;
        this.type = type;
        this.value = value;
    }
}
