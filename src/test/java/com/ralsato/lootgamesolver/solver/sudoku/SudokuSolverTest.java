/*
 * Builds a solved grid from solution() and leaves rows 0 and 4 open, with one correct and one
 * wrong player entry. SudokuSolver must emit SET_VALUE for every open cell whose player value is
 * missing or wrong. It must report COMPLETE once every value is right, and INVALID after a
 * clashing given is set.
 */
package com.ralsato.lootgamesolver.solver.sudoku;

import static org.junit.Assert.assertEquals;

import com.ralsato.lootgamesolver.core.CellPosition;
import com.ralsato.lootgamesolver.core.SolveResult;
import com.ralsato.lootgamesolver.core.SolverAction;
import org.junit.Test;

public class SudokuSolverTest {
    /**
     * Each row shifts by 3 and each band by 1 more, which keeps rows, columns and boxes valid. Row
     * 0 reads 1..9, row 1 starts at 4 and row 3 at 2.
     */
    static int solution(int row, int col) {
        return (row * 3 + row / 3 + col) % 9 + 1;
    }

    @Test
    public void setsEveryOpenCellWhosePlayerValueIsWrong() {
        SudokuBoard board = new SudokuBoard();
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // Rows 0 and 4 are open; the player has one right, one wrong value there.
                if (row != 0 && row != 4) board.set(row, col, solution(row, col));
            }
        }
        board.setPlayerValue(0, 0, solution(0, 0));
        board.setPlayerValue(4, 2, 9);
        SolveResult result = SudokuSolver.solve(board);
        assertEquals(SolveResult.Status.CERTAIN, result.getStatus());
        // 18 open cells minus the one correct entry at (0, 0) leaves 17. The wrong 9 at row 4,
        // column 2, where the solution is 7, still gets an action.
        assertEquals(17, result.getActions().size());
        SolverAction first = result.getActions().get(0);
        // CellPosition takes column then row. Row 0 yields eight actions, at indices 0..7, and row
        // 4's columns 0 and 1 take indices 8 and 9, so index 10 is column 2 of row 4.
        assertEquals(new CellPosition(1, 0), first.position);
        assertEquals(SolverAction.Type.SET_VALUE, first.type);
        assertEquals(solution(0, 1), first.value);
        SolverAction fixed = result.getActions().get(10);
        assertEquals(new CellPosition(2, 4), fixed.position);
        assertEquals(solution(4, 2), fixed.value);

        for (int col = 0; col < 9; col++) {
            board.setPlayerValue(0, col, solution(0, col));
            board.setPlayerValue(4, col, solution(4, col));
        }
        assertEquals(SolveResult.Status.COMPLETE, SudokuSolver.solve(board).getStatus());
        // solution(0, 1) is 2. Setting it at (0, 0) repeats the 2 that row 0 already holds at
        // column 1.
        board.set(0, 0, solution(0, 1));
        assertEquals(SolveResult.Status.INVALID, SudokuSolver.solve(board).getStatus());
    }
}
