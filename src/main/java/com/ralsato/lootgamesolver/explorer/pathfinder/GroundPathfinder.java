/*
 * Finds walking routes for the explorer with an A* search over feet cells, where the caller's
 * Terrain decides which cells can be stood on, which are free, which may end a partial route, and
 * any extra costs. Search holds the open queue, the best known costs and the closed set, so it can
 * run in slices under a time or expansion budget and resume across ticks; find just runs one
 * search to the end. When the goal is not reached within the range and node cap, path falls back
 * to the checkpoint nearest the goal by estimate.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Ground A* over feet cells: eight directions, one block up or down, headroom and corner checks,
 * bounded by a range around the start.
 */
public final class GroundPathfinder {
    /** Walking rules of one search; it runs on the client thread and may outlive a tick. */
    public interface Terrain {
        /** The feet cell is a legal node. */
        boolean stand(int x, int y, int z);
        /** One cell is free for the body. */
        boolean clear(int x, int y, int z);
        /** The node may end a partial route. */
        boolean checkpoint(int x, int y, int z);
        /**
         * The defaults add no cost and forbid no move, so a Terrain need only define the three
         * checks.
         */
        default int extraCost(int x, int y, int z) { return 0; }
        default int transitionCost(int x, int y, int z, int nx, int ny, int nz) { return 0; }
        default boolean canTransition(int x, int y, int z, int nx, int ny, int nz) { return true; }
    }

    /** Runs a search to the column (gx, gz) to the end: the path, the best partial one, or empty. */
    public List<int[]> find(Terrain terrain, int sx, int sy, int sz, int gx, int gz, int range) {
        Search search = new Search(terrain, sx, sy, sz, gx, gz, range);
        // A budget of Long.MAX_VALUE never times out, so each call runs until the search finishes.
        while (!search.advance(Long.MAX_VALUE)) { }
        return search.path();
    }

    public static final class Search {
        /**
         * At most 16384 cells are closed per search; NO_Y marks a goal at any height.
         */
        private static final int MAX_NODES = 16384, NO_Y = Integer.MIN_VALUE;
        private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

        private final class Node implements Comparable<Node> {
            final int x, y, z, cost, remaining; final Node parent;
            Node(int x, int y, int z, int cost, Node parent) {
                this.x = x; this.y = y; this.z = z; this.cost = cost; this.parent = parent;
                // The estimate is fixed when the node is made and used both for queue order and
                // for ranking checkpoints.
                this.remaining = heuristic(x, y, z);
            }
            @Override public int compareTo(Node other) {
                // Orders by total estimate; on a tie the node nearer the goal comes first, which
                // pulls the search toward it across even ground.
                int value = Integer.compare(cost + remaining, other.cost + other.remaining);
                return value != 0 ? value : Integer.compare(remaining, other.remaining);
            }
        }

        private final Terrain terrain;
        private final int sx, sz, gx, gy, gz, range, maxNodes;
        private final boolean exitGoal;
        private final PriorityQueue<Node> open = new PriorityQueue<>();
        /**
         * Best known cost per cell key; queue entries with another cost are stale and skipped when
         * popped, since a PriorityQueue cannot lower a key in place.
         */
        private final Map<Long, Integer> costs = new HashMap<>();
        private final Set<Long> closed = new HashSet<>();
        /** stand answers, asked up to eight times per cell (as a neighbour and as a corner) */
        private final Map<Long, Boolean> standable = new HashMap<>();
        private Node goal, best;
        private boolean done;

        /** Goal: the column (gx, gz) at any height. */
        public Search(Terrain terrain, int sx, int sy, int sz, int gx, int gz, int range) {
            this(terrain, sx, sy, sz, gx, NO_Y, gz, range, false, MAX_NODES);
        }

        /** Goal: the feet cell (gx, gy, gz). */
        public Search(Terrain terrain, int sx, int sy, int sz, int gx, int gy, int gz, int range) {
            this(terrain, sx, sy, sz, gx, gy, gz, range, false, MAX_NODES);
        }

        /** With exitGoal the first non-start checkpoint popped is the goal (no heuristic). */
        Search(Terrain terrain, int sx, int sy, int sz, int gx, int gy, int gz, int range, boolean exitGoal, int maxNodes) {
            this.terrain = terrain; this.sx = sx; this.sz = sz; this.gx = gx; this.gy = gy; this.gz = gz;
            this.range = range; this.exitGoal = exitGoal; this.maxNodes = maxNodes;
            open.add(new Node(sx, sy, sz, 0, null));
            // The start's cost is recorded so its queue entry is not skipped as stale when popped.
            costs.put(ExplorerGeometry.supportKey(sx, sy, sz), 0);
        }

        /** Expands nodes for at most budgetNanos; true once finished, false to resume later. */
        public boolean advance(long budgetNanos) {
            long now = System.nanoTime();
            // Guards the sum against overflow: a budget past what remains before Long.MAX_VALUE
            // means no deadline.
            return advance(Integer.MAX_VALUE, budgetNanos > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + budgetNanos);
        }

        boolean advance(int maxExpansions, long deadline) {
            if (done) return true;
            int expanded = 0;
            // The search ends when the queue is empty or maxNodes cells are closed; both count as
            // finished without the goal.
            while (!open.isEmpty() && closed.size() < maxNodes) {
                // The limits are checked only after one expansion, so each call makes progress
                // even with a past deadline or a budget of zero.
                if (expanded > 0 && (expanded >= maxExpansions || System.nanoTime() >= deadline)) return false;
                Node node = open.remove();
                long id = ExplorerGeometry.supportKey(node.x, node.y, node.z);
                Integer known = costs.get(id);
                // Skips stale entries and cells already closed; a successful closed.add also
                // closes this cell.
                if (known == null || known != node.cost || !closed.add(id)) continue;
                expanded++;
                // A node without a parent is the start and is never a checkpoint, so an exit
                // search cannot end where it began.
                boolean checkpoint = node.parent != null && terrain.checkpoint(node.x, node.y, node.z);
                // For a column goal any height matches; with goal column (10, 5) both (10, 64, 5)
                // and (10, 70, 5) end the search.
                if (exitGoal ? checkpoint : node.x == gx && node.z == gz && (gy == NO_Y || node.y == gy)) {
                    goal = node;
                    return done = true;
                }
                // Among checkpoints the one with the smallest remaining estimate is kept as the
                // end of a partial path.
                if (checkpoint && (best == null || node.remaining < best.remaining)) best = node;
                expand(node);
            }
            // Setting done makes every later call return true at once.
            return done = true;
        }

        private void expand(Node node) {
            int x = node.x, y = node.y, z = node.z;
            for (int[] d : DIRECTIONS) for (int dy = -1; dy <= 1; dy++) {
                boolean diagonal = d[0] != 0 && d[1] != 0;
                // Diagonals stay level and need both corner cells standable.
                if (diagonal && dy != 0) continue;
                int nx = x + d[0], ny = y + dy, nz = z + d[1];
                // The range is a square on x and z around the start, and height is not bounded.
                if (Math.abs(nx - sx) > range || Math.abs(nz - sz) > range) continue;
                long id = ExplorerGeometry.supportKey(nx, ny, nz);
                // Closed cells are never reopened; stand answers come from the per-search cache.
                if (closed.contains(id) || !stand(nx, ny, nz)) continue;
                // For a diagonal from (0,y,0) to (1,y,1), both (1,y,0) and (0,y,1) must be
                // standable too, so corners are never cut.
                if (diagonal && (!stand(nx, y, z) || !stand(x, y, nz))) continue;
                // A step up needs room above the head at the start; a step down above the landing.
                if (dy > 0 && !terrain.clear(x, y + 2, z) || dy < 0 && !terrain.clear(nx, y + 1, nz)) continue;
                if (!terrain.canTransition(x, y, z, nx, ny, nz)) continue;
                // A straight step costs 10 and a diagonal 14, about ten times the distance; each
                // block of rise or drop adds 10, so a step up costs 20 before terrain costs.
                int cost = node.cost + (diagonal ? 14 : 10) + 10 * Math.abs(dy)
                        + terrain.transitionCost(x, y, z, nx, ny, nz) + terrain.extraCost(nx, ny, nz);
                Integer previous = costs.get(id);
                // Only a strictly cheaper cost replaces a known one, so among equal routes the
                // first one found is kept.
                if (previous != null && previous <= cost) continue;
                costs.put(id, cost);
                open.add(new Node(nx, ny, nz, cost, node));
            }
        }

        private boolean stand(int x, int y, int z) {
            // Each answer is cached for the whole search, so terrain changes during a resumed
            // search are not seen.
            return standable.computeIfAbsent(ExplorerGeometry.supportKey(x, y, z), k -> terrain.stand(x, y, z));
        }

        private int heuristic(int x, int y, int z) {
            if (exitGoal) return 0;
            int dx = Math.abs(x - gx), dz = Math.abs(z - gz);
            // For dx 6 and dz 2 this gives 10*6 + 4*2 = 68, the same as two diagonals and four
            // straight steps (2*14 + 4*10); height counts only when a goal height is set.
            return 10 * Math.max(dx, dz) + 4 * Math.min(dx, dz) + (gy == NO_Y ? 0 : 10 * Math.abs(y - gy));
        }

        /** The path to the goal, else to the best checkpoint so far; the start is left out. */
        public List<int[]> path() {
            List<int[]> path = new ArrayList<>();
            // Follows parent links back from the end node and stops before the start; with neither
            // goal nor checkpoint the list stays empty.
            for (Node node = goal != null ? goal : best; node != null && node.parent != null; node = node.parent)
                path.add(new int[]{node.x, node.y, node.z});
            // Parent links give the path end first, so it is reversed to begin with the first
            // step.
            Collections.reverse(path);
            return path;
        }

        public boolean reachedGoal() { return goal != null; }
    }
}
