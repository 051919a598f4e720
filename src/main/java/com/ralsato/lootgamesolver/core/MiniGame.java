/*
 * The puzzle kinds a board can be, with UNKNOWN for anything else.
 */
package com.ralsato.lootgamesolver.core;

/** The LootGames puzzle kinds. The names are saved in loot checkpoints, so keep them. */
public enum MiniGame {
    MINESWEEPER,
    SUDOKU,
    GAME_OF_LIGHT,
    UNKNOWN
}
