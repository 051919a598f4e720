package com.ralsato.lootgamesolver.explorer.excavation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/** Incremental A* search for an excavation route toward a goal. */
public final class ExcavationPathfinder {
    /**
     * A negative cost forbids the move.
     */
    public interface Terrain { int cost(int fromX, int fromY, int fromZ, int toX, int toY, int toZ); }
    private static final class Node implements Comparable<Node> {
        final int x, y, z, cost, remaining, bends; final Node parent;
        Node(int x, int y, int z, int cost, int tx, int ty, int tz, Node parent) {
            this.x = x; this.y = y; this.z = z; this.cost = cost; this.parent = parent;
            // Bends counts changes of horizontal direction and breaks score ties in favour of
            // straighter tunnels.
            this.bends = parent == null ? 0 : parent.bends +
                    ((parent.parent == null || x - parent.x == parent.x - parent.parent.x &&
                    z - parent.z == parent.z - parent.parent.z) ? 0 : 1);
            // The goal counts as reached within 2 horizontal blocks. Three blocks away and one
            // below gives remaining 1 + 1 = 2.
            this.remaining = Math.max(0, Math.abs(x - tx) + Math.abs(z - tz) - 2) + Math.abs(y - ty);
        }
        @Override public int compareTo(Node other) {
            // The heuristic is weighted by 4, so closeness outweighs cost and the path found is
            // not guaranteed to be cheapest.
            int value = Integer.compare(cost + 4 * remaining, other.cost + 4 * other.remaining);
            if (value == 0) value = Integer.compare(bends, other.bends);
            return value != 0 ? value : Integer.compare(remaining, other.remaining);
        }
    }

    private final PriorityQueue<Node> open = new PriorityQueue<Node>();
    /**
     * This holds the best known cost per key. Queue entries with an older cost are skipped when
     * they are removed.
     */
    private final Map<Long, Integer> costs = new HashMap<Long, Integer>();
    private final Set<Long> visited = new HashSet<Long>();
    public final List<int[]> path = new ArrayList<int[]>();
    // Up to 12 moves out of the start that the terrain rejected, stored as
    // {toX, toY, toZ, fromX, fromY, fromZ}.
    public final List<int[]> rejected = new ArrayList<int[]>();
    private final int x, y, z, gx, gy, gz;
    private final boolean horizon;
    private Node best;
    private boolean done;

    public ExcavationPathfinder(int x, int y, int z, int gx, int gy, int gz) {
        this(x, y, z, gx, gy, gz, false);
    }

    public ExcavationPathfinder(int x, int y, int z, int gx, int gy, int gz, boolean horizon) {
        this.x = x; this.y = y; this.z = z; this.gx = gx; this.gy = gy; this.gz = gz; this.horizon = horizon;
        // The start node is never added to path, because finish stops at the node without a
        // parent.
        best = new Node(x, y, z, 0, gx, gy, gz, null); open.add(best); costs.put(key(x, y, z), 0);
    }

    /**
     * Advances the search by at most the given number of expansions or until
     * the deadline; returns true once finished. The search ends after 4096
     * visited nodes.
     */
    public boolean advance(Terrain terrain, int iterations, long deadline) {
        if (done) return true;
        // Cardinal moves, each combined with a Y change of -1, 0 or +1.
        int[][] movements = { {1, 0}, {-1, 0}, {0, 1}, {0, -1} };
        int count = 0;
        // Only newly settled nodes count toward iterations, so stale queue entries do not use up
        // the budget.
        while (!open.isEmpty() && visited.size() < 4096 && count < iterations && System.nanoTime() < deadline) {
            Node node = open.remove();
            long id = key(node.x, node.y, node.z);
            Integer known = costs.get(id);
            if (known == null || node.cost != known) continue;
            if (!visited.add(id)) continue;
            count++;
            // Best tracks the node closest to the goal, with ties going to the lower one.
            if (node.remaining < best.remaining || node.remaining == best.remaining && node.y < best.y) best = node;
            if (node.remaining == 0) { finish(node); return true; }
            // In horizon mode, settle for the best node once it lies at least two
            // blocks below the start and is no farther from the goal than the start.
            if (horizon && visited.size() >= 96 && best.y <= y - 2 &&
                    best.remaining <= Math.max(0, Math.abs(x - gx) + Math.abs(z - gz) - 2) + Math.abs(y - gy)) {
                finish(best); return true;
            }
            for (int[] move : movements) for (int dy = -1; dy <= 1; dy++) {
                int nx = node.x + move[0], ny = node.y + dy, nz = node.z + move[1];
                // The search stays within 40 blocks of the start horizontally, no more than 2
                // below the goal and no more than 4 above the start.
                if (Math.abs(nx - x) > 40 || Math.abs(nz - z) > 40 || ny < gy - 2 || ny > y + 4) continue;
                // In horizon mode, never dig into the blocks below an earlier
                // step of this branch, which the return climb stands on.
                if (horizon) {
                    boolean returnCandidate = false;
                    for (Node chain = node; chain != null; chain = chain.parent) {
                        if (chain.x == nx && chain.z == nz && chain.y - 1 >= ny &&
                                chain.y - 1 <= Math.max(node.y, ny) + 1) { returnCandidate = true; break; }
                    }
                    if (returnCandidate) continue;
                }
                long child = key(nx, ny, nz); if (visited.contains(child)) continue;
                int edge = terrain.cost(node.x, node.y, node.z, nx, ny, nz); if (edge < 0) {
                    if (node.parent == null && rejected.size() < 12) rejected.add(new int[] {nx, ny, nz, node.x, node.y, node.z});
                    continue;
                }
                int replacement = node.cost + edge;
                Integer previous = costs.get(child); if (previous != null && previous <= replacement) continue;
                costs.put(child, replacement); open.add(new Node(nx, ny, nz, replacement, gx, gy, gz, node));
            }
        }
        // In horizon mode, an exhausted or capped search keeps a partial path if it ended closer
        // than the start. Otherwise path stays empty.
        done = open.isEmpty() || visited.size() >= 4096;
        if (done && horizon && best.parent != null &&
                best.remaining < new Node(x, y, z, 0, gx, gy, gz, null).remaining) finish(best);
        return done;
    }

    public int expandedNodes() { return visited.size(); }

    private void finish(Node node) {
        while (node.parent != null) { path.add(new int[] { node.x, node.y, node.z }); node = node.parent; }
        Collections.reverse(path); done = true;
    }

    private static long key(int x, int y, int z) {
        // The key packs 26 bits of x, 26 bits of z and 12 bits of y. A y outside 0-4095 wraps and
        // collides with another key.
        return (x & 0x3FFFFFFL) << 38 | (z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }
}
