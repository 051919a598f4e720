/*
 * Immutable snapshot of one board reading, built only through the three static factories. Each
 * factory fills the board field for its own MiniGame and leaves the other board fields null, so
 * callers branch on type before reading minesweeper, sudoku or gol. game keeps the raw object the
 * reading came from. The arrays and the map are stored as passed, without copies.
 */
package com.ralsato.lootgamesolver.minecraft;

import com.ralsato.lootgamesolver.core.CellPosition;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.solver.gol.GameOfLightBoard;
import com.ralsato.lootgamesolver.solver.minesweeper.MinesweeperBoard;
import com.ralsato.lootgamesolver.solver.sudoku.SudokuBoard;

import java.util.Map;

/**
 * One reading of a LootGames board, made by the LootGamesActionTracker read methods. The signature
 * changes whenever the board does; positions maps each cell to its tile block, without the cells
 * whose conversion failed.
 */
public final class DetectedGame {
    public final MiniGame type;
    /**
     * Typed Object, so readers either cast it or pass it back to helpers that accept Object.
     */
    public final Object game;
    public final MinesweeperBoard minesweeper;
    public final SudokuBoard sudoku;
    /** [row][col]; null when unknown. */
    public final int[][] sudokuPlayerValues;
    public final GameOfLightBoard gol;
    public final String signature;
    /**
     * Looking up a dropped cell returns null, so callers need to check the result before using the
     * position.
     */
    public final Map<CellPosition, int[]> positions;

    private DetectedGame(MiniGame type, Object game, MinesweeperBoard minesweeper, SudokuBoard sudoku,
            int[][] sudokuPlayerValues, GameOfLightBoard gol, String signature,
            Map<CellPosition, int[]> positions) {
        this.type = type;
        this.game = game;
        this.minesweeper = minesweeper;
        this.sudoku = sudoku;
        this.sudokuPlayerValues = sudokuPlayerValues;
        this.gol = gol;
        this.signature = signature;
        this.positions = positions;
    }

    public static DetectedGame minesweeper(Object game, MinesweeperBoard board, String signature,
            Map<CellPosition, int[]> positions) {
        return new DetectedGame(MiniGame.MINESWEEPER, game, board, null, null, null, signature, positions);
    }

    /** The solution argument is not kept (the tracker passes null): the session solves from the givens. */
    public static DetectedGame sudoku(Object game, SudokuBoard board, int[][] playerValues, int[][] solution,
            String signature, Map<CellPosition, int[]> positions) {
        // Both sudoku and sudokuPlayerValues are set, while minesweeper and gol stay null.
        return new DetectedGame(MiniGame.SUDOKU, game, null, board, playerValues, null, signature, positions);
    }

    public static DetectedGame gameOfLight(Object game, GameOfLightBoard board, String signature,
            Map<CellPosition, int[]> positions) {
        return new DetectedGame(MiniGame.GAME_OF_LIGHT, game, null, null, null, board, signature, positions);
    }
}
