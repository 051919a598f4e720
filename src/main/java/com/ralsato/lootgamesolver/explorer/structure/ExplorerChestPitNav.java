/*
 * Plans a walk out of a pit that has reward chests on at least three sides and back onto the saved
 * trail. start scans around the player for chests and for standing spots, then each advance call
 * runs part of the pathfinding. The first search, the approach search, goes from the player's
 * block to the current exit candidate. The second, the join search, goes from that exit to the
 * trail point nearest the player. A failed search moves on to the next candidate, and when none is
 * left the explorer's saved-return, room-exit and retry fallbacks take over.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import com.ralsato.lootgamesolver.client.loot.RewardChestGeometry;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.pathfinder.GroundPathfinder;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class ExplorerChestPitNav {
    /**
     * Exit candidates, sorted nearest first to the join point; while non-null a pit escape is in
     * progress.
     */
    private List<int[]> chestPitExits;
    /**
     * Candidate being searched; it moves on after each failed approach or join search.
     */
    private int chestPitExitIndex;
    /**
     * Trail index the route rejoins; -1 when idle.
     */
    private int chestPitTrailIndex = -1;
    /**
     * Player block where the escape started, used as the start of every approach search.
     */
    private int[] chestPitSource;
    private List<int[]> chestPitApproach;
    private GroundPathfinder.Search chestPitApproachSearch;
    private GroundPathfinder.Search chestPitSearch;

    public boolean active() {
        return chestPitExits != null;
    }

    /**
     * Clears the escape state but not chestPitExitIndex, which start sets back to 0.
     */
    public void reset() {
        chestPitSearch = null;
        chestPitApproachSearch = null;
        chestPitApproach = null;
        chestPitSource = null;
        chestPitExits = null;
        chestPitTrailIndex = -1;
    }

    /**
     * Returns false before changing the explorer when there is no player or world, the trail has
     * fewer than two points, nearestIndex finds no trail point, or the pit test fails.
     */
    public boolean start(Minecraft mc, Explorer explorer, boolean resumeSearch) {
        if (mc.field_71439_g == null
                || mc.field_71441_e == null
                || explorer.trail.points.size() < 2) return false;

        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);

        int trailIndex = explorer.trail.points.nearestIndex(x, y, z, 128);
        if (trailIndex < 0) return false;

        int[][] directions = {
                {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
        };

        List<int[]> exits = new ArrayList<int[]>();
        int chestSides = 0;

        // A direction counts as a chest side if any of the four blocks from two below to one above
        // the player's level in the adjacent column is a reward chest, and only then are exits
        // gathered along it.
        for (int[] direction : directions) {
            boolean chest = false;
            for (int dy = -2; dy <= 1 && !chest; dy++) {
                chest = RewardChestGeometry.isRewardChest(
                        mc.field_71441_e,
                        x + direction[0],
                        y + dy,
                        z + direction[1]);
            }

            if (!chest) continue;

            chestSides++;

            // Candidates lie one to five blocks out along that direction, from one below to two
            // above the player's level, so one side adds at most twenty.
            for (int distance = 1; distance <= 5; distance++) {
                for (int dy = -1; dy <= 2; dy++) {
                    int ex = x + direction[0] * distance;
                    int ey = y + dy;
                    int ez = z + direction[1] * distance;

                    if (ExplorerTerrain.solidCheckpoint(mc.field_71441_e, ex, ey, ez)) {
                        exits.add(new int[]{ex, ey, ez});
                    }
                }
            }
        }

        // Only a pit with reward chests on at least three sides counts.
        if (chestSides < 3 || exits.isEmpty()) return false;

        final int[] trailTarget = explorer.trail.points.pointAt(trailIndex);

        // Sorted by horizontal Manhattan distance to the join point: with the trail point at x 10,
        // z 0, an exit at x 12, z 1 scores 3 and comes before one at x 9, z 4, which scores 5.
        Collections.sort(exits, (a, b) -> Double.compare(
                Math.abs(a[0] - trailTarget[0]) + Math.abs(a[2] - trailTarget[2]),
                Math.abs(b[0] - trailTarget[0]) + Math.abs(b[2] - trailTarget[2])));

        explorer.clearReturnTransits();
        chestPitExits = exits;
        chestPitExitIndex = 0;
        chestPitTrailIndex = trailIndex;
        chestPitSource = new int[]{x, y, z};
        chestPitApproach = null;
        chestPitApproachSearch = null;
        chestPitSearch = null;

        // Puts the explorer into walking-return mode with an empty route, which is only filled
        // once a join search succeeds.
        explorer.returning = true;
        explorer.returnAvailable = false;
        explorer.resumeSearchAfterReturn = resumeSearch;
        explorer.walking = true;
        explorer.searching = false;
        explorer.digging = false;
        explorer.route.clear();
        explorer.segmentX = mc.field_71439_g.field_70165_t;
        explorer.segmentZ = mc.field_71439_g.field_70161_v;
        beginNextSearch(mc, explorer);
        explorer.status = "Planning a jump out of the reward chest pit";
        return true;
    }

    /**
     * Starts the approach search for the current candidate, or leaves both searches null when
     * candidates ran out or state is missing, which sends the next advance into the fallbacks.
     */
    private void beginNextSearch(Minecraft mc, Explorer explorer) {
        if (chestPitExits == null || chestPitExitIndex >= chestPitExits.size()) {
            chestPitSearch = null;
            chestPitApproachSearch = null;
            return;
        }
        int[] exit = chestPitExits.get(chestPitExitIndex);
        int[] join = explorer.trail.points.pointAt(chestPitTrailIndex);
        if (join == null || chestPitSource == null) {
            chestPitSearch = null;
            chestPitApproachSearch = null;
        } else {
            chestPitApproachSearch = new GroundPathfinder.Search(
                    explorer.walkingTerrain(mc.field_71441_e),
                    chestPitSource[0], chestPitSource[1], chestPitSource[2],
                    exit[0], exit[1], exit[2], 8);
            chestPitApproach = null;
            chestPitSearch = null;
        }
    }

    /**
     * The join search ends at the same trail point that the saved trail is later reversed from,
     * and its last argument is never below 128.
     */
    private void beginJoinSearch(Minecraft mc, Explorer explorer, int[] exit) {
        int[] join = explorer.trail.points.pointAt(chestPitTrailIndex);
        if (join == null) chestPitSearch = null;
        else chestPitSearch = new GroundPathfinder.Search(
                explorer.walkingTerrain(mc.field_71441_e),
                exit[0], exit[1], exit[2],
                join[0], join[1], join[2],
                Math.max(128, LootGameSolverConfig.explorationRange));
    }

    /**
     * Returns false only when no escape is active and true in every other case, even while a
     * search is still running, so the caller keeps calling it.
     */
    public boolean advance(Minecraft mc, Explorer explorer) {
        if (chestPitExits == null) return false;

        if (chestPitApproachSearch != null) {
            explorer.status = "Finding a reachable jump out of the chest pit";
            // A false result means the search has not finished, so this call ends and the search
            // goes on in the next one.
            if (!chestPitApproachSearch.advance(3000000L)) return true;
            if (!chestPitApproachSearch.reachedGoal()) {
                chestPitApproachSearch = null;
                chestPitExitIndex++;
                beginNextSearch(mc, explorer);
                return true;
            }
            chestPitApproach = chestPitApproachSearch.path();
            chestPitApproachSearch = null;
            beginJoinSearch(mc, explorer, chestPitExits.get(chestPitExitIndex));
            return true;
        }

        // Reached when candidates ran out or a search could not be created.
        if (chestPitSearch == null) {
            reset();
            if (explorer.startSavedReturn(mc, true, 128)) return true;
            // Fall back to the room exit planner, then retry later.
            if (explorer.startRoomExitSearch(mc)) return true;
            explorer.retryExitLater(mc);
            return true;
        }

        explorer.status = "Finding a clear route from the chest pit to the saved tunnel";
        if (!chestPitSearch.advance(3000000L)) return true;
        List<int[]> path = chestPitSearch.path();
        // The route is the approach path, or the bare exit if there is none, then the join path,
        // then the trail walked backwards from the join index.
        if (chestPitSearch.reachedGoal()) {
            explorer.route.clear();
            if (chestPitApproach != null) {
                for (int[] point : chestPitApproach) explorer.appendRoutePoint(explorer.route, point);
            } else {
                explorer.appendRoutePoint(explorer.route, chestPitExits.get(chestPitExitIndex));
            }
            for (int[] point : path) explorer.appendRoutePoint(explorer.route, point);
            List<int[]> saved = explorer.trail.points.reverseFrom(chestPitTrailIndex);
            // The route is kept only if the reversed trail is walkable; if not, the remaining
            // candidates are skipped and the fallbacks run.
            if (explorer.savedRouteWalkable(mc, saved)) {
                for (int[] point : saved) explorer.appendRoutePoint(explorer.route, point);
                reset();
                explorer.stalled = 0;
                explorer.lastDistance = Double.MAX_VALUE;
                explorer.segmentX = mc.field_71439_g.field_70165_t;
                explorer.segmentZ = mc.field_71439_g.field_70161_v;
                explorer.status = "Jumping clear of the reward chests; returning through the saved tunnel";
                return true;
            }
            reset();
            if (explorer.startSavedReturn(mc, true, 128)) return true;
            if (explorer.startRoomExitSearch(mc)) return true;
            explorer.retryExitLater(mc);
            return true;
        }
        // The join search failed for this exit, so the next candidate starts again with its own
        // approach search.
        chestPitExitIndex++;
        if (chestPitExitIndex < chestPitExits.size()) {
            beginNextSearch(mc, explorer);
            return true;
        }
        reset();
        if (explorer.startSavedReturn(mc, true, 128)) return true;
        if (explorer.startRoomExitSearch(mc)) return true;
        explorer.retryExitLater(mc);
        return true;
    }
}
