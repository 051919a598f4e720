/*
 * Records the cells walked into a structure, in order, so the explorer can later retrace the way
 * out. add keeps the trail free of repeats and loops, and nearestIndex and reverse find the
 * player's place on it. reverseFrom and reverse then give the points from there back to the
 * entrance. Every point handed out is a copy, so callers cannot change the stored list.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import java.util.ArrayList;
import java.util.List;

/**
 * The walked way into a structure: index 0 is the entrance (outermost), the last point the newest
 * (deepest). Points are feet cells {x, y, z}.
 */
public final class AccessTrail {
    private final List<int[]> points = new ArrayList<>();

    public int size() { return points.size(); }

    public void clear() { points.clear(); }

    /** The point at index, or null out of range. */
    public int[] pointAt(int index) {
        // Returns a copy, so changing it leaves the trail as it is.
        return index < 0 || index >= points.size() ? null : points.get(index).clone();
    }

    /**
     * Appends a point. A repeat of the last point is skipped; a point already on the trail cuts
     * the loop walked since then. False when nothing changed.
     */
    public boolean add(int x, int y, int z) {
        int[] p = {x, y, z};
        if (!points.isEmpty() && ExplorerGeometry.samePosition(points.get(points.size() - 1), p)) return false;
        // Starts at the second-to-last point because the last was checked above; trail A, B, C, D
        // with add(B) is cut to A, B and reports a change.
        for (int i = points.size() - 2; i >= 0; --i)
            if (ExplorerGeometry.samePosition(points.get(i), p)) {
                points.subList(i + 1, points.size()).clear();
                return true;
            }
        points.add(p);
        return true;
    }

    public boolean removeLast() {
        if (points.isEmpty()) return false;
        points.remove(points.size() - 1);
        return true;
    }

    /** Index of the nearest point within maxDistance (3-D), -1 for none; maxDistance <= 0 is unlimited. */
    public int nearestIndex(int x, int y, int z, int maxDistance) {
        int best = -1;
        // The limit is squared in long arithmetic, so a maxDistance of 50000 cannot overflow.
        long bestSq = maxDistance <= 0 ? Long.MAX_VALUE : (long) maxDistance * maxDistance;
        for (int i = 0; i < points.size(); i++) {
            int[] p = points.get(i);
            long dx = p[0] - (long) x, dy = p[1] - (long) y, dz = p[2] - (long) z;
            long sq = dx * dx + dy * dy + dz * dz;
            // Only a strictly closer point replaces the best, so ties keep the lowest index; the
            // equality case lets a point exactly at maxDistance count while none is found yet.
            if (sq < bestSq || (best < 0 && sq == bestSq)) { best = i; bestSq = sq; }
        }
        return best;
    }

    /** Deep copy, entrance first. */
    public List<int[]> snapshot() {
        List<int[]> copy = new ArrayList<>(points.size());
        for (int[] p : points) copy.add(p.clone());
        return copy;
    }

    /** The way back out from the trail point at or next to (x, y, z); empty when off the trail. */
    public List<int[]> reverse(int x, int y, int z) {
        for (int i = points.size() - 1; i >= 0; --i) {
            int[] p = points.get(i);
            // Scans from the deepest point so the way out starts as deep as it can; a match may be
            // one block off on each axis, diagonals included.
            if (Math.abs(p[0] - x) <= 1 && Math.abs(p[1] - y) <= 1 && Math.abs(p[2] - z) <= 1) return reverseFrom(i);
        }
        return new ArrayList<>();
    }

    /** Copies of points index, index-1, ..., 0; empty for an index out of range. */
    public List<int[]> reverseFrom(int index) {
        List<int[]> out = new ArrayList<>();
        // A negative index also gives an empty list, since the loop then never runs.
        if (index >= points.size()) return out;
        for (int i = index; i >= 0; --i) out.add(points.get(i).clone());
        return out;
    }
}
