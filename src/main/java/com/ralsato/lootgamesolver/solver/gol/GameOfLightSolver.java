/*
 * Turns one GameOfLightBoard into a single-step SolveResult. The checks run in a fixed order, so a
 * finished sequence reports COMPLETE whatever the stage id is.
 */
package com.ralsato.lootgamesolver.solver.gol;

import com.ralsato.lootgamesolver.core.SolveResult;
import com.ralsato.lootgamesolver.core.SolverAction;

import java.util.Collections;

/** Replays the shown sequence: one press on the next remaining position while the stage waits for input. */
public final class GameOfLightSolver {
    private GameOfLightSolver() {}

    public static SolveResult solve(GameOfLightBoard board) {
        if (board.isSequenceComplete()) return SolveResult.of(SolveResult.Status.COMPLETE);
        // Only the exact stage id "waiting_for_sequence" accepts input. Any other id, or an empty
        // remaining list, gives WAITING.
        if (!"waiting_for_sequence".equals(board.getStageId()) || board.getRemainingSequence().isEmpty()) {
            return SolveResult.of(SolveResult.Status.WAITING);
        }
        // Each call presses only the head of the list, so the board has to be read again to get
        // the next position.
        SolverAction press = new SolverAction(board.getRemainingSequence().get(0), SolverAction.Type.PRESS, 0);
        return new SolveResult(SolveResult.Status.CERTAIN, Collections.singletonList(press), 1.0);
    }
}
