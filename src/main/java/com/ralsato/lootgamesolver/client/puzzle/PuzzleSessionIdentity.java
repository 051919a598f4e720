/*
 * Compares each observed game object, type and round with the last ones seen to report a new game
 * or a Minesweeper round change.
 */
package com.ralsato.lootgamesolver.client.puzzle;

import com.ralsato.lootgamesolver.core.MiniGame;

/**
 * Tracks the identity of the active mini-game, using the Minesweeper round as stage tracking.
 */
public final class PuzzleSessionIdentity {
    public enum Change { NONE, GAME, ROUND }

    private Object game;
    private MiniGame type = MiniGame.UNKNOWN;
    private int round = -1;

    /**
     * The first call only records and returns NONE. A different type, or a different object by
     * reference, returns GAME. ROUND needs the same Minesweeper game with both rounds positive and
     * different, e.g. 1 then 2. Non-positive rounds never overwrite the stored round.
     */
    public Change update(MiniGame nextType, Object nextGame, int nextRound) {
        if (game == null) {
            game = nextGame;
            type = nextType;
            round = nextRound;
            return Change.NONE;
        }
        if (type != nextType || game != nextGame) {
            game = nextGame;
            type = nextType;
            round = nextRound;
            return Change.GAME;
        }

        boolean minesweeperStage = type == MiniGame.MINESWEEPER
                && round > 0 && nextRound > 0 && round != nextRound;
        if (nextRound > 0) round = nextRound;
        return minesweeperStage ? Change.ROUND : Change.NONE;
    }

    public void clear() {
        game = null;
        type = MiniGame.UNKNOWN;
        round = -1;
    }
}
