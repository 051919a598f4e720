/*
 * An immutable column-and-row coordinate compared by value, so it works as a map key and its text
 * form can go into signatures.
 */
package com.ralsato.lootgamesolver.core;

/** A board cell: x is the column, y the row. Compared by value; toString goes into board signatures. */
public final class CellPosition {
    public final int x;
    public final int y;

    public CellPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CellPosition && ((CellPosition) other).x == x && ((CellPosition) other).y == y;
    }

    @Override
    public int hashCode() {
        // Positions (0,31) and (1,0) share the hash 31; equals still tells them apart.
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
