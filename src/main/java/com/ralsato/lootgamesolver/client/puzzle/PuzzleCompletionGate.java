/*
 * Latches LootGames win, loss and stage-complete translation keys, but only between begin and
 * clear, so messages outside an attempt are ignored.
 */
package com.ralsato.lootgamesolver.client.puzzle;

/**
 * Tracks whether solved puzzle messages belong to the current puzzle attempt.
 */
public final class PuzzleCompletionGate {
    private boolean bound;
    private boolean win;
    private boolean loss;
    private boolean stageCompleted;

    public void begin() {
        bound = true;
        win = false;
        loss = false;
        stageCompleted = false;
    }

    public void clear() {
        bound = false;
        win = false;
        loss = false;
        stageCompleted = false;
    }

    public void message(String translationKey) {
        if (!bound) return;
        if ("msg.lootgames.win".equals(translationKey)) win = true;
        if ("msg.lootgames.lose".equals(translationKey)) loss = true;
        if ("msg.lootgames.stage_complete".equals(translationKey)) stageCompleted = true;
    }

    public boolean stageCompleted() {
        return bound && stageCompleted;
    }

    /**
     * Leaves the attempt bound, so later stage messages still register.
     */
    public void clearStageCompleted() {
        stageCompleted = false;
    }

    /**
     * A reported loss cancels a win, and a win counts only while the caller reports the puzzle
     * world still loaded.
     */
    public boolean won(boolean puzzleWorldStillLoaded) {
        return bound && win && !loss && puzzleWorldStillLoaded;
    }

    public boolean lost() {
        return bound && loss;
    }
}
