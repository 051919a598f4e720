/*
 * Solves one board per instance. run numbers the hidden and question cells, builds one constraint
 * per clue that touches them, and first applies clues that settle all their cells alone. Only when
 * none does, risks splits the constrained cells into groups linked by shared clues and counts
 * every fitting placement per group and mine count by backtracking. It then combines the groups
 * and the unconstrained cells by convolution and binomial weights. The fields hold search state
 * shared by run, risks, search and estimate, which is why solve creates a new instance each time.
 */
package com.ralsato.lootgamesolver.solver.minesweeper;

import com.ralsato.lootgamesolver.core.CellPosition;
import com.ralsato.lootgamesolver.core.SolveResult;
import com.ralsato.lootgamesolver.core.SolverAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Solves one Minesweeper reading. Flags count as mines, question marks as hidden cells. Certain
 * reveals and flags follow from the clues and the mine total; when none is certain the result is
 * PROBABILISTIC with the hidden cell least likely to hold a mine (every placement of the
 * remaining mines that fits the clues counts equally).
 */
public final class MinesweeperSolver {
    /** Search steps per reading before the odds fall back to a per-clue estimate. */
    private static final int STEP_BUDGET = 2_000_000;

    /**
     * Hidden and question cells in scan order; a cell's index in this list is its id in every
     * array below.
     */
    private final List<CellPosition> cells = new ArrayList<CellPosition>();
    /**
     * around.get(c) lists the ids of the hidden cells next to clue c, and need[c] says how many of
     * them must be mines.
     */
    private final List<int[]> around = new ArrayList<int[]>();
    private int[] need;
    /**
     * touching[id] lists the clues whose around entry contains id.
     */
    private List<Integer>[] touching;
    /**
     * Holds -1 for unset, 0 for mine-free and 1 for a mine, for each cell during search.
     */
    private int[] assigned;
    /**
     * minesIn[c] and open[c] count the mines placed and the cells still unassigned among clue c's
     * cells during search.
     */
    private int[] minesIn;
    private int[] open;
    /**
     * Counted across all groups of one solve, so the budget applies to the whole reading and not
     * to each group.
     */
    private int steps;

    private MinesweeperSolver() {}

    public static SolveResult solve(MinesweeperBoard board) {
        return new MinesweeperSolver().run(board);
    }

    private SolveResult run(MinesweeperBoard board) {
        int width = board.getWidth();
        int height = board.getHeight();
        // Maps a board cell to its id in cells, or -1 for flagged and revealed cells.
        int[][] index = new int[width][height];
        int flags = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                MinesweeperCell cell = board.get(x, y);
                index[x][y] = -1;
                if (cell.getState() == CellState.FLAGGED) {
                    flags++;
                } else if (cell.getState() != CellState.REVEALED) {
                    index[x][y] = cells.size();
                    cells.add(new CellPosition(x, y));
                } else if (cell.getClue() < 0 || cell.getClue() > 8) {
                    // Not a clue, e.g. a mine shown after a loss.
                    return SolveResult.of(SolveResult.Status.INVALID);
                }
            }
        }
        int n = cells.size();
        // Example: a mine count of 10 with 3 flags leaves 7 mines for the n unrevealed, unflagged
        // cells.
        int mines = board.getMineCount() - flags;
        // Every unrevealed cell is a mine: the board is done (MinesweeperActionGuard.complete).
        if (mines == n) return SolveResult.of(SolveResult.Status.COMPLETE);
        // Too many flags make mines negative, and fewer hidden cells than remaining mines cannot
        // match the count.
        if (mines < 0 || mines > n) return SolveResult.of(SolveResult.Status.INVALID);

        // One constraint per clue next to hidden cells: exactly `left` of them are mines.
        List<Integer> needs = new ArrayList<Integer>();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (board.get(x, y).getState() != CellState.REVEALED) continue;
                int[] ids = new int[8];
                int count = 0;
                // left starts at the clue and drops by one per flagged neighbour. Example: clue 3
                // with one flag and two hidden neighbours needs both hidden cells to be mines.
                int left = board.get(x, y).getClue();
                for (int nx = Math.max(0, x - 1); nx <= Math.min(width - 1, x + 1); nx++) {
                    for (int ny = Math.max(0, y - 1); ny <= Math.min(height - 1, y + 1); ny++) {
                        if (board.get(nx, ny).getState() == CellState.FLAGGED) left--;
                        else if (index[nx][ny] >= 0) ids[count++] = index[nx][ny];
                    }
                }
                // A clue lower than its flagged neighbours, or higher than its hidden ones, cannot
                // be met.
                if (left < 0 || left > count) return SolveResult.of(SolveResult.Status.INVALID);
                // A clue with no hidden neighbour adds no constraint.
                if (count > 0) {
                    around.add(Arrays.copyOf(ids, count));
                    needs.add(left);
                }
            }
        }
        need = new int[needs.size()];
        for (int c = 0; c < need.length; c++) need[c] = needs.get(c);

        // Clues that settle their cells on their own need no search.
        double[] risk = new double[n];
        Arrays.fill(risk, Double.NaN);
        boolean settled = false;
        for (int c = 0; c < need.length; c++) {
            // Only a clue that needs none or all of its cells settles them without a search.
            if (need[c] != 0 && need[c] != around.get(c).length) continue;
            for (int id : around.get(c)) {
                double value = need[c] == 0 ? 0.0 : 1.0;
                // A cell that one clue calls mine-free and another calls a mine makes the reading
                // INVALID.
                if (!Double.isNaN(risk[id]) && risk[id] != value) return SolveResult.of(SolveResult.Status.INVALID);
                risk[id] = value;
                settled = true;
            }
        }
        // If any clue settled a cell, the search is skipped and every other cell stays NaN, so
        // this round acts only on the settled cells.
        if (!settled) {
            risk = risks(n, mines);
            if (risk == null) return SolveResult.of(SolveResult.Status.INVALID);
        }
        int sureMines = 0;
        int sureSafe = 0;
        for (double value : risk) {
            if (value == 1.0) sureMines++;
            else if (value == 0.0) sureSafe++;
        }
        // More sure mines than remain, or more sure mine-free cells than non-mine cells,
        // contradicts the counts.
        if (sureMines > mines || sureSafe > n - mines) return SolveResult.of(SolveResult.Status.INVALID);

        List<SolverAction> reveals = new ArrayList<SolverAction>();
        List<SolverAction> flagsToSet = new ArrayList<SolverAction>();
        int best = -1;
        for (int i = 0; i < n; i++) {
            if (risk[i] == 0.0) reveals.add(new SolverAction(cells.get(i), SolverAction.Type.REVEAL, 0));
            else if (risk[i] == 1.0) flagsToSet.add(new SolverAction(cells.get(i), SolverAction.Type.FLAG, 0));
            else if (!Double.isNaN(risk[i]) && (best < 0 || risk[i] < risk[best])) best = i;
        }
        if (!reveals.isEmpty() || !flagsToSet.isEmpty()) {
            // Reveals come first in the action list and flags after them, each in id order.
            reveals.addAll(flagsToSet);
            return new SolveResult(SolveResult.Status.CERTAIN, reveals, 1.0);
        }
        // This is reached only when nothing was settled, so risks or estimate filled every cell
        // and at least one risk lies strictly between 0 and 1, which sets best.
        List<SolverAction> guess = new ArrayList<SolverAction>();
        guess.add(new SolverAction(cells.get(best), SolverAction.Type.REVEAL, 0));
        // The confidence is the chance that the chosen cell is mine-free; a risk of 0.25 gives
        // 0.75.
        return new SolveResult(SolveResult.Status.PROBABILISTIC, guess, 1.0 - risk[best]);
    }

    /**
     * Mine probability of each hidden cell, or null when no placement fits. Cells next to clues
     * are searched per group of cells linked by clues; the other cells share the mines left over.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private double[] risks(int n, int mines) {
        touching = new List[n];
        for (int i = 0; i < n; i++) touching[i] = new ArrayList<Integer>();
        open = new int[need.length];
        for (int c = 0; c < need.length; c++) {
            for (int id : around.get(c)) touching[id].add(c);
            open[c] = around.get(c).length;
        }
        minesIn = new int[need.length];
        assigned = new int[n];
        Arrays.fill(assigned, -1);

        List<int[]> groups = new ArrayList<int[]>();
        List<Integer> inner = new ArrayList<Integer>();
        boolean[] seen = new boolean[n];
        // Breadth-first walk that adds every cell sharing a clue with a cell already in the group,
        // so no two groups share a clue and each can be counted separately.
        for (int i = 0; i < n; i++) {
            if (seen[i]) continue;
            // A cell next to no clue goes to inner, where only the mine total limits it.
            if (touching[i].isEmpty()) {
                inner.add(i);
                continue;
            }
            List<Integer> group = new ArrayList<Integer>();
            group.add(i);
            seen[i] = true;
            for (int g = 0; g < group.size(); g++) {
                for (int c : touching[group.get(g)]) {
                    for (int id : around.get(c)) {
                        if (!seen[id]) {
                            seen[id] = true;
                            group.add(id);
                        }
                    }
                }
            }
            int[] ids = new int[group.size()];
            for (int g = 0; g < ids.length; g++) ids[g] = group.get(g);
            groups.add(ids);
        }

        // ways[g][k]: placements of group g with k mines; hits[g][k][j]: those with a mine on its j-th cell.
        long[][] ways = new long[groups.size()][];
        long[][][] hits = new long[groups.size()][][];
        for (int g = 0; g < groups.size(); g++) {
            int size = groups.get(g).length;
            ways[g] = new long[size + 1];
            hits[g] = new long[size + 1][size];
            // If any group runs past the step budget, the whole result comes from estimate
            // instead.
            if (!search(groups.get(g), 0, 0, ways[g], hits[g])) return estimate(n, mines);
        }

        // Ways to place the other mines among the inner cells, scaled by a common factor.
        int free = inner.size();
        double[] lnFact = new double[free + 1];
        for (int i = 1; i <= free; i++) lnFact[i] = lnFact[i - 1] + Math.log(i);
        double[] choose = new double[free + 1];
        for (int j = 0; j <= free; j++) {
            // C(free, j) / C(free, free/2): at most 1, so large boards stay finite.
            choose[j] = Math.exp(lnFact[free / 2] + lnFact[free - free / 2] - lnFact[j] - lnFact[free - j]);
        }

        double[] risk = new double[n];
        double total = 0;
        for (int g = 0; g < groups.size(); g++) {
            double[] others = {1.0};
            // others[m] is the number of ways the other groups together hold m mines.
            for (int o = 0; o < groups.size(); o++) if (o != g) others = convolve(others, ways[o]);
            int[] ids = groups.get(g);
            double[] mineWeight = new double[ids.length];
            double[] safeWeight = new double[ids.length];
            for (int k = 0; k < ways[g].length; k++) {
                double weight = 0;
                for (int m = 0; m < others.length; m++) {
                    int rest = mines - k - m;
                    // The rest of the mines must fit in the free inner cells for this split to
                    // count at all.
                    if (rest >= 0 && rest <= free) weight += others[m] * choose[rest];
                }
                // total is summed only on the first group, because every group sees the same
                // overall count; it serves only to tell whether any placement fits.
                if (g == 0) total += ways[g][k] * weight;
                for (int j = 0; j < ids.length; j++) {
                    mineWeight[j] += hits[g][k][j] * weight;
                    // ways minus hits is the number of placements with k mines in which the j-th
                    // cell has no mine.
                    safeWeight[j] += (ways[g][k] - hits[g][k][j]) * weight;
                }
            }
            for (int j = 0; j < ids.length; j++) risk[ids[j]] = odds(mineWeight[j], safeWeight[j]);
        }
        if (free > 0) {
            double[] all = {1.0};
            for (long[] w : ways) all = convolve(all, w);
            double mineWeight = 0;
            double safeWeight = 0;
            for (int m = 0; m < all.length; m++) {
                int rest = mines - m;
                if (rest < 0 || rest > free) continue;
                // C(free-1, rest-1) and C(free-1, rest) as shares of C(free, rest).
                mineWeight += all[m] * choose[rest] * rest / free;
                safeWeight += all[m] * choose[rest] * (free - rest) / free;
            }
            // With no groups, the loop above never set total, so it comes from the inner weights
            // instead.
            if (groups.isEmpty()) total = mineWeight + safeWeight;
            for (int i : inner) risk[i] = odds(mineWeight, safeWeight);
        }
        // A total of 0 means no placement meets the clues and the mine total together.
        return total > 0 ? risk : null;
    }

    /** Counts every mine placement of the group's cells from position pos on; false past the budget. */
    private boolean search(int[] ids, int pos, int k, long[] ways, long[][] hits) {
        // Once steps passes STEP_BUDGET, the false return unwinds every level of the recursion.
        if (++steps > STEP_BUDGET) return false;
        if (pos == ids.length) {
            ways[k]++;
            // A complete assignment is counted once under its mine total k, and once more for each
            // position j that holds a mine.
            for (int j = 0; j < ids.length; j++) if (assigned[ids[j]] == 1) hits[k][j]++;
            return true;
        }
        int id = ids[pos];
        // Each cell tries no mine first and then a mine, so both branches are counted and the
        // totals cover every fitting placement.
        for (int mine = 0; mine <= 1; mine++) {
            assigned[id] = mine;
            boolean fits = true;
            for (int c : touching[id]) {
                open[c]--;
                minesIn[c] += mine;
                // A clue over its need, or one that can no longer reach it with its remaining open
                // cells, cuts the branch; the counters are still restored below.
                if (minesIn[c] > need[c] || minesIn[c] + open[c] < need[c]) fits = false;
            }
            // A pruned branch counts as done, so a false result from search only ever means the
            // budget ran out.
            boolean done = !fits || search(ids, pos + 1, k + mine, ways, hits);
            for (int c : touching[id]) {
                open[c]++;
                minesIn[c] -= mine;
            }
            assigned[id] = -1;
            // The search stops at once when the budget runs out, after this cell's counters have
            // already been restored.
            if (!done) return false;
        }
        return true;
    }

    /** Past the budget: each cell's worst clue share of mines, or the overall share away from clues. */
    private double[] estimate(int n, int mines) {
        double[] risk = new double[n];
        for (int i = 0; i < n; i++) {
            // Example: a cell next to clues needing 1 of 3 and 2 of 4 gets max(1/3, 1/2) = 0.5,
            // and a cell away from every clue gets mines/n.
            risk[i] = touching[i].isEmpty() ? (double) mines / n : 0.0;
            for (int c : touching[i]) risk[i] = Math.max(risk[i], (double) need[c] / around.get(c).length);
            // Only an exact search may call a cell certain.
            risk[i] = Math.min(Math.max(risk[i], Double.MIN_VALUE), Math.nextDown(1.0));
        }
        return risk;
    }

    /** Exactly 0 or 1 only when one side has no placement at all, so rounding never makes a cell certain. */
    private static double odds(double mineWeight, double safeWeight) {
        // Example: weights 3 and 1 give 0.75, and a mine weight of 0 gives exactly 0.0.
        if (mineWeight == 0 || safeWeight == 0) return mineWeight == 0 ? 0.0 : 1.0;
        return Math.min(Math.max(mineWeight / (mineWeight + safeWeight), Double.MIN_VALUE), Math.nextDown(1.0));
    }

    private static double[] convolve(double[] a, long[] b) {
        // Multiplies the two count lists as polynomials, so out[i+j] sums over every split into i
        // and j; {1,1} with {1,2,1} gives {1,3,3,1}.
        double[] out = new double[a.length + b.length - 1];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) out[i + j] += a[i] * b[j];
        }
        return out;
    }
}
