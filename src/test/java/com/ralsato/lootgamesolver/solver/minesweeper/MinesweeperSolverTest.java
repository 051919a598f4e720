/*
 * Runs MinesweeperSolver.solve on small boards built from strings by board(). It covers certain
 * moves that need several clues or the mine total, the safest guess with its probability, and
 * boards that are finished, lost or contradictory. Actions are compared by index, so the solver's
 * order matters: reveals come before flags.
 */
package com.ralsato.lootgamesolver.solver.minesweeper;

import static org.junit.Assert.assertEquals;

import com.ralsato.lootgamesolver.core.CellPosition;
import com.ralsato.lootgamesolver.core.SolveResult;
import com.ralsato.lootgamesolver.core.SolverAction;
import org.junit.Test;

public class MinesweeperSolverTest {
    /** Rows top to bottom: '#' hidden, '?' question, 'F' flag, a digit a revealed clue. */
    static MinesweeperBoard board(int mines, String... rows) {
        MinesweeperBoard board = new MinesweeperBoard(rows[0].length(), rows.length, mines);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                char c = rows[y].charAt(x);
                board.set(x, y, c == '#' ? MinesweeperCell.unknown() : c == '?' ? MinesweeperCell.question()
                        : c == 'F' ? MinesweeperCell.flagged() : MinesweeperCell.revealed(c - '0'));
            }
        }
        return board;
    }

    static void assertAction(SolverAction action, SolverAction.Type type, int x, int y) {
        assertEquals(type, action.type);
        assertEquals(new CellPosition(x, y), action.position);
    }

    @Test
    public void certainMovesComeFromCluesTogether() {
        // No clue settles a cell alone; together they put the mine in the middle.
        SolveResult result = MinesweeperSolver.solve(board(1, "#?#", "111"));
        assertEquals(SolveResult.Status.CERTAIN, result.getStatus());
        assertEquals(3, result.getActions().size());
        assertAction(result.getActions().get(0), SolverAction.Type.REVEAL, 0, 0);
        assertAction(result.getActions().get(1), SolverAction.Type.REVEAL, 2, 0);
        assertAction(result.getActions().get(2), SolverAction.Type.FLAG, 1, 0);
    }

    @Test
    public void mineTotalClearsCellsAwayFromClues() {
        // The one mine is beside the clue, so the far cell is safe though both near cells are 1/2.
        SolveResult result = MinesweeperSolver.solve(board(1, "#1##"));
        assertEquals(SolveResult.Status.CERTAIN, result.getStatus());
        assertEquals(1, result.getActions().size());
        assertAction(result.getActions().get(0), SolverAction.Type.REVEAL, 3, 0);
    }

    @Test
    public void guessTakesTheSafestCell() {
        // One mine beside the clue (1/2 each), the other among three open cells (1/3 each).
        SolveResult result = MinesweeperSolver.solve(board(2, "#1####"));
        assertEquals(SolveResult.Status.PROBABILISTIC, result.getStatus());
        assertEquals(1, result.getActions().size());
        assertAction(result.getActions().get(0), SolverAction.Type.REVEAL, 3, 0);
        assertEquals(2.0 / 3.0, result.getBestSafetyProbability(), 1e-9);
    }

    @Test
    public void finishedLostAndContradictoryBoardsGiveNoMoves() {
        // In the first board the single hidden cell must hold the one mine, so nothing safe is
        // left. In the second, the flag already accounts for the clue and nothing is hidden.
        assertEquals(SolveResult.Status.COMPLETE, MinesweeperSolver.solve(board(1, "000", "011", "01#")).getStatus());
        assertEquals(SolveResult.Status.COMPLETE, MinesweeperSolver.solve(board(1, "1F")).getStatus());
        // The clue 9 at x 1 has only two neighbours, so no placement can satisfy it.
        assertEquals(SolveResult.Status.INVALID, MinesweeperSolver.solve(board(1, "#9#")).getStatus());
        // Clue 2 needs both neighbours to be mines, but the board holds only one mine.
        assertEquals(SolveResult.Status.INVALID, MinesweeperSolver.solve(board(1, "#2##")).getStatus());
        // The clues give a+b=1, a+b+c=2 and b+c=1, so a and c are mines and b is not. That needs
        // two mines against a total of 1.
        assertEquals(SolveResult.Status.INVALID, MinesweeperSolver.solve(board(1, "###", "121")).getStatus());
    }
}
