/*
 * Checks how ActionPlanner filters a MinesweeperSolver result by mode, by whether guesses are
 * allowed, and by the guess threshold. solveRow builds a one-row board with a revealed 1 at x=1,
 * leaves every other cell hidden, and solves it.
 */
package com.ralsato.lootgamesolver.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsato.lootgamesolver.solver.minesweeper.MinesweeperBoard;
import com.ralsato.lootgamesolver.solver.minesweeper.MinesweeperCell;
import com.ralsato.lootgamesolver.solver.minesweeper.MinesweeperSolver;
import java.util.List;
import org.junit.Test;

public class ActionPlannerTest {
    private final ActionPlanner planner = new ActionPlanner();

    /** A row of cells: the clue 1 at x=1, the rest hidden. */
    static SolveResult solveRow(int width, int mines) {
        MinesweeperBoard board = new MinesweeperBoard(width, 1, mines);
        board.set(1, 0, MinesweeperCell.revealed(1));
        return MinesweeperSolver.solve(board);
    }

    @Test
    public void guessIsPlannedOnlyAtOrAboveTheThreshold() {
        SolveResult guess = solveRow(6, 2); // safest cell 2/3
        // The safest cell is about 0.667, so a threshold of 0.6 lets one guess through and 0.7
        // lets none. With guesses off, or with a NaN threshold that fails every comparison,
        // nothing is planned.
        assertEquals(1, planner.plan(guess, ActionPlanner.Mode.SOLVE, true, 0.6).size());
        assertTrue(planner.plan(guess, ActionPlanner.Mode.SOLVE, true, 0.7).isEmpty());
        assertTrue(planner.plan(guess, ActionPlanner.Mode.SOLVE, false, 0.0).isEmpty());
        assertTrue(planner.plan(guess, ActionPlanner.Mode.SOLVE, true, Double.NaN).isEmpty());
    }

    @Test
    public void markMinesKeepsFlagsAndSingleStepTheFirstAction() {
        // On a 3x2 board with one mine and a bottom row of 1s, the corner clues each need a mine
        // in their two top cells, so the single mine is at (1, 0). That gives one flag plus two
        // reveals, (0, 0) and (2, 0), which is the 3 that SOLVE returns.
        MinesweeperBoard board = new MinesweeperBoard(3, 2, 1);
        for (int x = 0; x < 3; x++) board.set(x, 1, MinesweeperCell.revealed(1));
        SolveResult certain = MinesweeperSolver.solve(board);
        List<SolverAction> flags = planner.plan(certain, ActionPlanner.Mode.MARK_MINES, false, 1.0);
        assertEquals(1, flags.size());
        assertEquals(SolverAction.Type.FLAG, flags.get(0).type);
        // SINGLE_STEP keeps only the first action of the solver's list, not the first one of some
        // chosen type.
        List<SolverAction> single = planner.plan(certain, ActionPlanner.Mode.SINGLE_STEP, false, 1.0);
        assertEquals(1, single.size());
        assertEquals(certain.getActions().get(0), single.get(0));
        assertEquals(3, planner.plan(certain, ActionPlanner.Mode.SOLVE, false, 1.0).size());
    }
}
