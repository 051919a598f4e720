/*
 * Turns a solver result into the list of actions to carry out. Which actions are kept depends on
 * the mode, and probabilistic results must also pass a safety check first.
 */
package com.ralsato.lootgamesolver.core;

import java.util.ArrayList;
import java.util.List;

public final class ActionPlanner {
    public enum Mode {
        SOLVE,
        MARK_MINES,
        SINGLE_STEP
    }

    /**
     * A probabilistic result gives an empty plan unless probability moves are allowed, the
     * threshold is finite, and the best safety is a number from 0 to 1 at or above it. For
     * example, safety 0.8 with threshold 0.9 returns nothing.
     */
    public List<SolverAction> plan(SolveResult result, Mode mode, boolean allowProbabilityMoves, double safeTileThreshold) {
        List<SolverAction> planned = new ArrayList<SolverAction>();
        if (result.getStatus() == SolveResult.Status.PROBABILISTIC) {
            double safety = result.getBestSafetyProbability();
            if (!allowProbabilityMoves
                    || Double.isNaN(safeTileThreshold)
                    || Double.isInfinite(safeTileThreshold)
                    || Double.isNaN(safety)
                    || safety < 0.0
                    || safety > 1.0
                    || safety < safeTileThreshold) {
                return planned;
            }
        }

        for (SolverAction action : result.getActions()) {
            // MARK_MINES keeps only FLAG actions, in their original order.
            if (mode == Mode.MARK_MINES && action.type != SolverAction.Type.FLAG) {
                continue;
            }
            planned.add(action);
            // SINGLE_STEP keeps only the first action that passes the filter. An empty action list
            // gives an empty plan in every mode.
            if (mode == Mode.SINGLE_STEP) {
                break;
            }
        }
        return planned;
    }
}
