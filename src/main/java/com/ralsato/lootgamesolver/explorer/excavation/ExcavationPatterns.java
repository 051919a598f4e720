package com.ralsato.lootgamesolver.explorer.excavation;

import java.util.ArrayList;
import java.util.List;

/** Simple fixed excavation patterns. */
public final class ExcavationPatterns {
    /** Builds a stair that turns a quarter every few steps, at most 64 steps toward goalY. */
    public static List<int[]> spiral(int x, int y, int z, int goalY, int pathWidth, int phase) {
        List<int[]> path = new ArrayList<int[]>();
        // A goal at the same height yields an empty list.
        int heightDirection = Integer.signum(goalY - y);
        if (heightDirection == 0) return path;
        // Each side of the spiral runs two or three steps.
        int[][] directions = { {1,0},{0,1},{-1,0},{0,-1} };
        // A pathWidth of 3 or less gives sides of 2 steps, and 4 or more gives 3. Every step moves
        // one block across and one block up or down.
        int segment = Math.max(2, Math.min(3, pathWidth - 1));
        for (int step = 0; step < Math.min(64, Math.abs(goalY - y)); step++) {
            // Phase picks the first side. With segment 2 and phase 1, steps 0-1 go +Z and steps
            // 2-3 go -X.
            int[] direction = directions[(phase + step / segment) % 4];
            x += direction[0]; z += direction[1];
            path.add(new int[] { x, y + heightDirection * (step + 1), z });
        }
        return path;
    }

    /**
     * Walks along the dominant axis toward the goal, switching axis once
     * aligned. Level paths stop two blocks short and take at most 12 steps.
     */
    public static List<int[]> straight(int x, int y, int z, int gx, int gy, int gz) {
        List<int[]> path = new ArrayList<int[]>();
        int dy = Integer.signum(gy - y);
        int dx = Integer.signum(gx - x);
        int dz = Integer.signum(gz - z);
        // Only the dominant axis is kept, and ties go to X.
        if (Math.abs(gx - x) >= Math.abs(gz - z)) dz = 0; else dx = 0;
        if (dx == 0 && dz == 0) return path;

        // A level path with goal 10 blocks away takes 8 steps. A sloped path takes one step per
        // block of height, up to 64, or stops early once aligned.
        int fallbackSteps = dy == 0 ? Math.min(12, Math.max(0, Math.abs(gx - x) + Math.abs(gz - z) - 2)) : Math.min(64, Math.abs(gy - y));
        for (int step = 0; step < fallbackSteps; step++) {
            // Switch to the other axis once one is aligned with the goal.
            if (x == gx) { dx = 0; dz = Integer.signum(gz - z); }
            if (z == gz) { dz = 0; dx = Integer.signum(gx - x); }
            if (dx == 0 && dz == 0) break;
            x += dx; z += dz;
            path.add(new int[] { x, y + dy * (step + 1), z });
        }
        return path;
    }

/**
 * Keeps the leading steps of a proposal that are adjacent, change Y by at
 * most one, do not dig below an earlier step and are accepted by the terrain.
 *
 * Patterns exclude their origin, so the start position is the initial
 * ancestor.
 */
public static List<int[]> checked(List<int[]> proposal, ExcavationPathfinder.Terrain terrain, int ax, int ay, int az) {
    List<int[]> safe = new ArrayList<int[]>();
    List<int[]> chain = new ArrayList<int[]>(); chain.add(new int[] { ax, ay, az });
    for (int[] step : proposal) {
        // The first rejected step ends the list, and later steps are not tried.
        if (!ExcavationPolicy.beside(ax, az, step[0], step[2]) || Math.abs(step[1] - ay) > 1) break;
        boolean retakesReturn = false;
        for (int[] ancestor : chain) {
            // This is the same rule the pathfinder's horizon mode uses, so a checked pattern never
            // digs under a step the climb back stands on.
            if (ancestor[0] == step[0] && ancestor[2] == step[2] && ancestor[1] - 1 >= step[1] &&
                    ancestor[1] - 1 <= Math.max(ay, step[1]) + 1) { retakesReturn = true; break; }
        }
        if (retakesReturn || terrain.cost(ax, ay, az, step[0], step[1], step[2]) < 0) break;
        safe.add(step); chain.add(step); ax = step[0]; ay = step[1]; az = step[2];
    }
    return safe;
}
}
