/*
 * Plans and maintains the walking route held on the Explorer. plan builds a fresh GroundPathfinder
 * search from the player toward the target, and advanceWalkingSearch keeps running an unfinished
 * one in later calls. Each call runs the search with the same 3,000,000 budget and installs either
 * a partial path as a checkpoint or the finished result. extendRoute runs a second search from the
 * route's tail, or from the last extension point, toward the goal or the next exploration goal,
 * and joins it to the route. Explorer fields shared across calls record resume flags and the
 * active search objects.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerWalkingTerrain;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.World;

/**
 * Budgeted local planning for the interactive bot.  The search itself lives in
 * {@link GroundPathfinder}; this controller provides start/goal context, failed-node memory,
 * shortcut recovery and route extension.
 */
public class ExplorerRoutePlanner {
    /**
     * Builds the terrain view the search walks on. The start cell is the floored player position,
     * or 0,0,0 without a player. The goal column is the target's, or the player's when there is no
     * target. The two lambdas read the puzzle-centre flag and target when called, not when this
     * view is built.
     */
    public GroundPathfinder.Terrain walkingTerrain(Minecraft mc, Explorer explorer, World terrainWorld) {
        int px = mc.field_71439_g == null ? 0 : (int) Math.floor(mc.field_71439_g.field_70165_t);
        int py = mc.field_71439_g == null ? 0 : (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int pz = mc.field_71439_g == null ? 0 : (int) Math.floor(mc.field_71439_g.field_70161_v);
        boolean surfaceStart = mc.field_71439_g != null && terrainWorld.func_72899_e(px, py, pz)
                // The start counts as surface when the height map is at most six blocks above the feet.
                && terrainWorld.func_72976_f(px, pz) - py <= 6;
        // True during any return, dig, puzzle-centre or room entry/exit phase; the terrain
        // receives it as a flag.
        boolean protectedJourney = explorer.returning || explorer.digging
                || explorer.movingToPuzzleCenter || explorer.roomEntryPlanning || explorer.roomEntryCrossing
                || explorer.roomExitPlanning || explorer.roomExitCrossing;
        boolean structureApproach = explorer.knownStructure != null && !explorer.searching;
        int gx = explorer.target == null ? px : explorer.target.field_145851_c;
        int gz = explorer.target == null ? pz : explorer.target.field_145849_e;
        return new ExplorerWalkingTerrain(terrainWorld, explorer.blockedWalkNodes,
                // Surface rules apply only to surface starts outside cave mode.
                surfaceStart && !LootGameSolverConfig.caveMode, protectedJourney, structureApproach, gx, gz,
                () -> explorer.movingToPuzzleCenter, () -> explorer.target);
    }

    /**
     * Scores a single move for a route already planned, returning -1 if it is not allowed. The
     * move must stay within one horizontal step (no diagonals) and one block of height. The
     * destination must not be blocked, must be safe, and must not be liquid. A flat step costs 10
     * and a step up or down costs 20.
     */
    public int existingWalkCost(World w, Explorer explorer, int x, int y, int z, int nx, int ny, int nz) {
        if (Math.abs(nx - x) + Math.abs(nz - z) > 1 || Math.abs(ny - y) > 1) return -1;
        if (explorer.blockedWalkNodes.contains(ExplorerGeometry.supportKey(nx, ny, nz))) return -1;
        if (!ExplorerTerrain.safe(w, nx, ny, nz)
                || w.func_147439_a(nx, ny, nz).func_149688_o().func_76224_d()) return -1;
        // Stepping up needs clear space two blocks above the current feet; stepping down needs the
        // block above the new feet level clear at the destination column.
        if (ny > y && !ExplorerTerrain.passable(w, x, y + 2, z)) return -1;
        if (ny < y && !ExplorerTerrain.passable(w, nx, y + 1, nz)) return -1;
        return 10 + 10 * Math.abs(ny - y);
    }

    /**
     * Clears every route and search field before starting, so a stale continuation or extension
     * point never mixes into the new route.
     */
    public void plan(Minecraft mc, Explorer explorer) {
        explorer.walkingPlanFailed = false;
        explorer.walkingSearchNeedsResume = false;
        explorer.route.clear();
        explorer.extendedFrom = null;
        explorer.continuationSearch = null;
        // Anchor the new segment at the player's current position.
        explorer.segmentX = mc.field_71439_g.field_70165_t;
        explorer.segmentZ = mc.field_71439_g.field_70161_v;
        explorer.walkingSearch = new GroundPathfinder.Search(
                walkingTerrain(mc, explorer, mc.field_71441_e),
                (int) Math.floor(mc.field_71439_g.field_70165_t),
                (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                (int) Math.floor(mc.field_71439_g.field_70161_v),
                explorer.target.field_145851_c, explorer.target.field_145849_e,
                LootGameSolverConfig.explorationRange);
        // When the budget runs out first, walkingSearch stays set and advanceWalkingSearch
        // continues it on later calls with the route still empty.
        if (explorer.walkingSearch.advance(3_000_000L)) {
            explorer.route.addAll(explorer.walkingSearch.path());
            explorer.walkingPlanFailed = !explorer.walkingSearch.reachedGoal();
            // A resume is requested only when the search missed the goal but still produced a
            // partial route to walk.
            explorer.walkingSearchNeedsResume = explorer.walkingPlanFailed && !explorer.route.isEmpty();
            explorer.walkingSearch = null;
        }
    }

    /**
     * Grows the route past its last step. A continuation search can span several calls and is kept
     * in continuationSearch, with extendedFrom marking the step it started from.
     */
    public void extendRoute(Minecraft mc, Explorer explorer) {
        int[] tail = explorer.route.isEmpty() ? explorer.extendedFrom : explorer.route.get(explorer.route.size() - 1);
        if (tail == null) return;
        // The route is already consumed up to the point last extended from and no search is
        // running, so there is nothing new to extend.
        if (tail == explorer.extendedFrom && explorer.continuationSearch == null) return;
        int gx = explorer.searching ? explorer.searchGoalX : explorer.target.field_145851_c;
        int gz = explorer.searching ? explorer.searchGoalZ : explorer.target.field_145849_e;
        if (tail != explorer.extendedFrom || explorer.continuationSearch == null) {
            // Within 2 blocks (Manhattan) of the goal, a searching explorer asks its search for
            // the next goal and a non-searching one stops extending.
            if (Math.abs(tail[0] - gx) + Math.abs(tail[2] - gz) <= 2 && explorer.searching && explorer.search != null) {
                int[] goal = explorer.search.next();
                if (goal == null) return;
                gx = goal[0];
                gz = goal[1];
            } else if (Math.abs(tail[0] - gx) + Math.abs(tail[2] - gz) <= 2) return;
            explorer.extendedFrom = tail;
            explorer.continuationX = gx;
            explorer.continuationZ = gz;
            explorer.continuationSearch = new GroundPathfinder.Search(walkingTerrain(mc, explorer, mc.field_71441_e),
                    tail[0], tail[1], tail[2], gx, gz, LootGameSolverConfig.explorationRange);
        }
        boolean finished = explorer.continuationSearch.advance(3_000_000L);
        List<int[]> continuation = explorer.continuationSearch.path();
        // Keep searching while the route still has enough steps ahead and the partial continuation is short.
        if (!finished && (explorer.route.size() > 32 || continuation.size() < (explorer.route.isEmpty() ? 1 : 6))) {
            return;
        }
        explorer.continuationSearch = null;
        // Clearing extendedFrom on an empty result means a later call only retries from a new
        // route tail.
        if (continuation.isEmpty()) {
            explorer.extendedFrom = null;
            return;
        }
        // Tries to cut straight onto the continuation first; otherwise it is appended, with loops
        // removed.
        boolean joined = shortcutToContinuation(mc, explorer, continuation);
        if (!joined) NavigationSteering.appendWithoutLoops(explorer.route, continuation);
        // An unfinished continuation that was still used leaves the rest to be resumed later.
        explorer.walkingSearchNeedsResume = !finished;
        if (explorer.searching) {
            // Move the search goal and the target to the end of the extended route.
            explorer.searchGoalX = explorer.continuationX;
            explorer.searchGoalZ = explorer.continuationZ;
            int[] end = explorer.route.get(explorer.route.size() - 1);
            explorer.target.field_145851_c = end[0];
            explorer.target.field_145848_d = end[1];
            explorer.target.field_145849_e = end[2];
        }
    }

    /**
     * Replaces the route with a later part of the continuation when that part starts in a cell
     * next to the player. The player must be on the ground, and the route must have at least two
     * steps, none with a nonzero fourth element.
     */
    public boolean shortcutToContinuation(Minecraft mc, Explorer explorer, List<int[]> continuation) {
        if (!mc.field_71439_g.field_70122_E || explorer.route.size() < 2) return false;
        for (int[] step : explorer.route) if (step.length > 3 && step[3] != 0) return false;
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        int[] current = explorer.route.get(0);
        // Vector from the player to the centre of the current waypoint; candidate steps must have
        // a positive dot product with it, i.e. lie ahead.
        double forwardX = current[0] + 0.5 - mc.field_71439_g.field_70165_t;
        double forwardZ = current[2] + 0.5 - mc.field_71439_g.field_70161_v;
        // Scans from the end so the step furthest along the continuation wins.
        for (int i = continuation.size() - 1; i >= 0; i--) {
            int[] step = continuation.get(i);
            int dx = Math.abs(step[0] - x), dz = Math.abs(step[2] - z);
            // A candidate must be at the player's block height, in one of the eight neighbouring
            // cells and not the player's own cell.
            if (step[1] != y || dx > 1 || dz > 1 || dx + dz == 0
                    || (step[0] + 0.5 - mc.field_71439_g.field_70165_t) * forwardX
                    + (step[2] + 0.5 - mc.field_71439_g.field_70161_v) * forwardZ <= 0) continue;
            // A diagonal candidate also needs both side cells safe, so the move cannot cut a
            // corner.
            if (!ExplorerTerrain.safe(mc.field_71441_e, step[0], y, step[2])
                    || dx == 1 && dz == 1 && (!ExplorerTerrain.safe(mc.field_71441_e, step[0], y, z)
                    || !ExplorerTerrain.safe(mc.field_71441_e, x, y, step[2]))) continue;
            // The first valid candidate decides: if the current route size plus the candidate's
            // index is below 3, for example 2 + 0, nothing is replaced.
            if (explorer.route.size() + i < 3) return false;
            explorer.route.clear();
            explorer.route.addAll(continuation.subList(i, continuation.size()));
            explorer.segmentX = mc.field_71439_g.field_70165_t;
            explorer.segmentZ = mc.field_71439_g.field_70161_v;
            // Resets the stall counter and last distance so progress on the new route is measured
            // from scratch.
            explorer.stalled = 0;
            explorer.lastDistance = Double.MAX_VALUE;
            explorer.status = "Taking shorter route";
            return true;
        }
        return false;
    }

    /**
     * Continues the search started by plan or by a room-entry search, and installs its result once
     * it finishes or has a partial path.
     */
    public void advanceWalkingSearch(Minecraft mc, Explorer explorer) {
        if (explorer.walkingSearch == null) return;
        // Budget exhausted: a non-empty partial path becomes the route and the search is dropped.
        // Later resumption is flagged on the room-entry flag during room-entry planning, or on the
        // walking flag unless heading to the puzzle centre.
        if (!explorer.walkingSearch.advance(3_000_000L)) {
            // Follow the partial path found so far as a checkpoint and resume planning later.
            List<int[]> partial = explorer.walkingSearch.path();
            if (partial.isEmpty()) {
                explorer.status = "Continuing route search";
                return;
            }
            explorer.route.clear();
            explorer.route.addAll(partial);
            explorer.walkingSearch = null;
            if (explorer.roomEntryPlanning) {
                explorer.roomEntryPlanning = false;
                explorer.roomEntrySearchNeedsResume = true;
            } else if (!explorer.movingToPuzzleCenter)
                explorer.walkingSearchNeedsResume = true;
            explorer.segmentX = mc.field_71439_g.field_70165_t;
            explorer.segmentZ = mc.field_71439_g.field_70161_v;
            explorer.status = "Following safe checkpoint";
            return;
        }
        if (explorer.roomEntryPlanning) {
            boolean reachedEntry = explorer.walkingSearch.reachedGoal();
            List<int[]> entryPath = explorer.walkingSearch.path();
            explorer.walkingSearch = null;
            explorer.roomEntryPlanning = false;
            explorer.roomEntrySearchNeedsResume = false;
            // An unreachable entrance moves to the next candidate; only when none can start is the
            // candidate list cleared and the explorer stopped.
            if (!reachedEntry) {
                // Entrance not reachable: try the next candidate before giving up.
                explorer.roomEntryCandidateIndex++;
                if (explorer.startNextRoomEntrySearch(mc)) return;
                explorer.roomEntryCandidates = null;
                explorer.stop(mc, "No walkable room entrance");
                return;
            }
            explorer.route.clear();
            explorer.route.addAll(entryPath);
            // Continue past the doorway into the room.
            explorer.appendRoomExitWaypoint(explorer.activeRoomEntry, 3);
            explorer.appendRoomExitWaypoint(explorer.activeRoomEntry, 6);
            explorer.appendRoomExitWaypoint(explorer.activeRoomEntry, 0);
            explorer.roomEntryCrossing = true;
            explorer.segmentX = mc.field_71439_g.field_70165_t;
            explorer.segmentZ = mc.field_71439_g.field_70161_v;
            explorer.status = "Walking through room entrance";
            return;
        }
        // A puzzle-centre segment only succeeds when its search reached the computed centre.
        boolean reachedCenter = explorer.movingToPuzzleCenter && explorer.walkingSearch.reachedGoal();
        boolean reachedGoal = explorer.walkingSearch.reachedGoal();
        explorer.route.addAll(explorer.walkingSearch.path());
        explorer.walkingSearch = null;
        // A puzzle-centre search is never resumed; other searches resume when they missed the goal
        // but produced some route.
        explorer.walkingSearchNeedsResume = !explorer.movingToPuzzleCenter && !reachedGoal
                && !explorer.route.isEmpty();
        // The centre waypoint, built from the target's three coordinates, is added only when the
        // search actually reached it.
        if (explorer.movingToPuzzleCenter && reachedCenter && explorer.target != null)
            explorer.puzzleCenter.appendPuzzleCenterWaypoint(explorer, new int[]{
                explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e});
        explorer.walkingPlanFailed = !reachedGoal;
    }

}
