/*
 * An immutable solver result for one board reading: a status, the moves to make and, for a guess,
 * the chosen cell's safety probability. The static of builds a result with no moves and no
 * probability for statuses that carry neither.
 */
package com.ralsato.lootgamesolver.core;

import java.util.Collections;
import java.util.List;

/** What a solver found for one board reading; ActionPlanner turns it into the moves to make. */
public final class SolveResult {
    public enum Status {
        /** The actions are certain. */
        CERTAIN,
        /** No certain move: one guess, the safest cell, with its safety probability. */
        PROBABILISTIC,
        /** Nothing left to do on this board; wait for the game to confirm. */
        COMPLETE,
        /** Nothing to do yet (e.g. a sequence still being shown). */
        WAITING,
        /** The board contradicts itself or cannot be solved. */
        INVALID
    }

    private final Status status;
    private final List<SolverAction> actions;
    private final double bestSafetyProbability;

    public SolveResult(Status status, List<SolverAction> actions, double bestSafetyProbability) {
        this.status = status;
        // A null list becomes a shared empty list, so getActions never returns null.
        this.actions = actions == null ? Collections.<SolverAction>emptyList() : actions;
        this.bestSafetyProbability = bestSafetyProbability;
    }

    public static SolveResult of(Status status) {
        // NaN marks a missing probability; test it with Double.isNaN, since NaN equals nothing,
        // not even itself.
        return new SolveResult(status, null, Double.NaN);
    }

    public Status getStatus() {
        return status;
    }

    public List<SolverAction> getActions() {
        return actions;
    }

    /** For PROBABILISTIC, 1 minus the chosen cell's mine probability; 1 for CERTAIN; NaN otherwise. */
    public double getBestSafetyProbability() {
        return bestSafetyProbability;
    }
}
