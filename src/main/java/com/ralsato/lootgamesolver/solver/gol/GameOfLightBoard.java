/*
 * Immutable value read from a Game of Light stage and consumed by GameOfLightSolver. The solver
 * checks sequenceComplete first, then the stage id, and then presses the first remaining position.
 * The list is stored as passed, so later changes made through the builder's reference show up
 * here.
 */
package com.ralsato.lootgamesolver.solver.gol;

import com.ralsato.lootgamesolver.core.CellPosition;

import java.util.List;

/**
 * One reading of a Game of Light stage: its id, the shown sequence without the symbols already
 * entered, whether every remembered symbol is entered, and the input position. The board size
 * is taken but not kept: replaying the sequence does not need it.
 */
public final class GameOfLightBoard {
    private final String stageId;
    private final List<CellPosition> remainingSequence;
    private final boolean sequenceComplete;
    private final int currentSymbol;

    /**
     * No field keeps boardSize, so its value is read by nothing after construction.
     */
    public GameOfLightBoard(String stageId, List<CellPosition> remainingSequence, int boardSize,
            boolean sequenceComplete, int currentSymbol) {
        this.stageId = stageId;
        this.remainingSequence = remainingSequence;
        this.sequenceComplete = sequenceComplete;
        this.currentSymbol = currentSymbol;
    }

    public String getStageId() {
        return stageId;
    }

    public List<CellPosition> getRemainingSequence() {
        return remainingSequence;
    }

    public boolean isSequenceComplete() {
        return sequenceComplete;
    }

    public int getCurrentSymbol() {
        return currentSymbol;
    }
}
