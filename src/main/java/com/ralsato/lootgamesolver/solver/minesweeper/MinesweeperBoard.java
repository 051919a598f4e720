/*
 * Mutable grid that a reader fills through set and MinesweeperSolver reads through get. Cells are
 * stored column-first as cells[x][y], and the mine total is fixed at construction.
 */
package com.ralsato.lootgamesolver.solver.minesweeper;

import com.ralsato.lootgamesolver.core.CellPosition;

/** A width by height Minesweeper board indexed (x, y), with the total mine count; cells start hidden. */
public final class MinesweeperBoard {
    private final int width;
    private final int height;
    private final int mineCount;
    private final MinesweeperCell[][] cells;

    public MinesweeperBoard(int width, int height, int mineCount) {
        this.width = width;
        this.height = height;
        this.mineCount = mineCount;
        this.cells = new MinesweeperCell[width][height];
        // Every slot starts out pointing at the one shared hidden instance; set replaces a slot
        // and never changes a cell in place.
        for (MinesweeperCell[] column : cells) java.util.Arrays.fill(column, MinesweeperCell.unknown());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMineCount() {
        return mineCount;
    }

    public void set(int x, int y, MinesweeperCell cell) {
        // There is no bounds check here. An x outside 0..width-1 or a y outside 0..height-1 throws
        // ArrayIndexOutOfBoundsException, so positions from outside should pass contains first.
        cells[x][y] = cell;
    }

    public MinesweeperCell get(int x, int y) {
        return cells[x][y];
    }

    public MinesweeperCell get(CellPosition position) {
        return cells[position.x][position.y];
    }

    public boolean contains(CellPosition position) {
        // Accepts null and returns false for it, so contains can screen any CellPosition before
        // get.
        return position != null && position.x >= 0 && position.y >= 0 && position.x < width && position.y < height;
    }
}
