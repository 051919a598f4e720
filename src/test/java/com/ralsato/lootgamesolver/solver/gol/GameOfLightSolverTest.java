/*
 * Runs GameOfLightSolver.solve on three GameOfLightBoard states. While waiting_for_sequence with
 * positions left, it must return CERTAIN with a single PRESS. During show_sequence it must return
 * no actions. While waiting with none left and the fourth argument true, it must report COMPLETE.
 */
package com.ralsato.lootgamesolver.solver.gol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsato.lootgamesolver.core.CellPosition;
import com.ralsato.lootgamesolver.core.SolveResult;
import com.ralsato.lootgamesolver.core.SolverAction;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class GameOfLightSolverTest {
    @Test
    public void pressesTheNextRemainingPositionOnlyWhileInputIsAwaited() {
        // Four symbols shown, two entered: the reader leaves the last two.
        List<CellPosition> remaining = Arrays.asList(new CellPosition(2, 1), new CellPosition(0, 0));
        SolveResult result = GameOfLightSolver.solve(new GameOfLightBoard("waiting_for_sequence", remaining, 3, false, 2));
        assertEquals(SolveResult.Status.CERTAIN, result.getStatus());
        assertEquals(1, result.getActions().size());
        // The pressed cell is the first list entry, (2, 1), not (0, 0), so the list order is the
        // order of presses.
        assertEquals(new CellPosition(2, 1), result.getActions().get(0).position);
        assertEquals(SolverAction.Type.PRESS, result.getActions().get(0).type);

        assertTrue(GameOfLightSolver.solve(new GameOfLightBoard("show_sequence", remaining, 3, false, 0)).getActions().isEmpty());
        assertEquals(SolveResult.Status.COMPLETE,
                GameOfLightSolver.solve(new GameOfLightBoard("waiting_for_sequence", Arrays.<CellPosition>asList(), 3, true, 4)).getStatus());
    }
}
