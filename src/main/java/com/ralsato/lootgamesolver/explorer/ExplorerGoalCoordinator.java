/*
 * Decides the explorer's next step by reading and changing flags and plans on the Explorer object
 * it is given; the coordinator keeps no state of its own. checkPendingSearches handles arrival at
 * a reachable board, a lost target, a room entry search near a known structure, and the two
 * incremental searches (existing-access plan and return-join search). It returns true whenever it
 * has acted, so the caller can skip further work. The incremental searches run under nanosecond
 * budgets, so each call does bounded work and picks up again on the next call. handleEmptyRoute
 * tests the explorer's flags in a fixed priority order and then starts a plan, a search, a dig, an
 * arrival or a stop.
 */
package com.ralsato.lootgamesolver.explorer;

import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.pathfinder.GroundPathfinder;
import com.ralsato.lootgamesolver.explorer.pathfinder.ReturnRoutePolicy;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Has no fields, so every decision depends only on the Minecraft and Explorer arguments of the
 * current call.
 */
public class ExplorerGoalCoordinator {
    /**
     * The cases are tried in order: arrival, lost target, room entry search, existing-access plan,
     * then return-join search. It returns false only when none of them applies.
     */
    public boolean checkPendingSearches(Minecraft mc, Explorer explorer) {
        // Arrival only counts outside a return, a search or a move to the puzzle centre, with a
        // target set and reachableBoard true.
        if (!explorer.returning && !explorer.searching && !explorer.movingToPuzzleCenter
                && explorer.target != null && explorer.reachableBoard(mc)) {
            // An access point is recorded only when field_70122_E is true and the trail already
            // has a target. Coordinates are floored to block integers, so -0.5 becomes -1, not 0.
            if (mc.field_71439_g.field_70122_E && explorer.trail.target != null) {
                explorer.recordAccessPoint(
                        (int) Math.floor(mc.field_71439_g.field_70165_t),
                        (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                        (int) Math.floor(mc.field_71439_g.field_70161_v));
            }
            // returnAvailable needs the trail's three target components to match the target's
            // field_145851_c, field_145848_d and field_145849_e. It also needs the floored
            // position to either give a non-empty reverse path or a trail point index of at least
            // 0 from nearestIndex with limit 32.
            explorer.returnAvailable = explorer.trail.target != null
                    && explorer.trail.target[0] == explorer.target.field_145851_c
                    && explorer.trail.target[1] == explorer.target.field_145848_d
                    && explorer.trail.target[2] == explorer.target.field_145849_e
                    && (!explorer.trail.points.reverse(
                    (int) Math.floor(mc.field_71439_g.field_70165_t),
                    (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                    (int) Math.floor(mc.field_71439_g.field_70161_v)).isEmpty()
                    || explorer.trail.points.nearestIndex(
                    (int) Math.floor(mc.field_71439_g.field_70165_t),
                    (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                    (int) Math.floor(mc.field_71439_g.field_70161_v), 32) >= 0);
            // The target components go into a new array before stop. knownStructure is assigned
            // after stop, so it ends up holding this position whatever stop resets.
            int[] arrivedAt = {explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e};
            explorer.stop(mc, "Arrived at LootGame; opening puzzle");
            explorer.knownStructure = arrivedAt;
            // Set after stop for the same reason, so the pending-arrival flag survives the stop
            // call.
            explorer.puzzleArrivalPending = true;
            return true;
        }
        // Outside a return, a null target or one for which func_145837_r is true ends the run. A
        // return keeps going without a target.
        if (!explorer.returning && (explorer.target == null || explorer.target.func_145837_r())) {
            explorer.stop(mc, "Target no longer loaded");
            return true;
        }
        // Room entry is tried only while digging with at most one trail point, a known structure,
        // no entry work under way, and a Euclidean x/z distance of 32 or less. If
        // startRoomEntrySearch fails, control falls through.
        if (!explorer.returning && !explorer.searching && !explorer.movingToPuzzleCenter
                && !explorer.roomEntryPlanning && !explorer.roomEntryCrossing && explorer.roomEntryCandidates == null
                && explorer.digging && explorer.trail.points.size() <= 1 && explorer.target != null
                && explorer.knownStructure != null
                && Math.hypot(mc.field_71439_g.field_70165_t - explorer.target.field_145851_c,
                mc.field_71439_g.field_70161_v - explorer.target.field_145849_e) <= 32.0
                && explorer.startRoomEntrySearch(mc)) {
            return true;
        }
        if (explorer.planningExistingAccess && explorer.existingAccessPlan != null) {
            // Each call advances the plan with the argument 32 and a deadline 2.5 ms away
            // (2_500_000 ns). Step costs come from routePlanner.existingWalkCost for each move
            // from (x,y,z) to (nx,ny,nz).
            boolean complete = explorer.existingAccessPlan.advance((x, y, z, nx, ny, nz) ->
                    explorer.routePlanner.existingWalkCost(mc.field_71441_e, explorer, x, y, z, nx, ny, nz), 32, System.nanoTime() + 2_500_000L);
            explorer.status = "Checking existing route: "
                    + explorer.existingAccessPlan.expandedNodes() + " positions";
            // The plan and its flag are cleared before branching, so the next call does not enter
            // this block again.
            if (complete) {
                List<int[]> existing = explorer.existingAccessPlan.path;
                explorer.existingAccessPlan = null;
                explorer.planningExistingAccess = false;
                // A found path replaces the route and turns digging off. An empty path falls back
                // to a fresh walking plan, then to choosing a dig entrance.
                if (!existing.isEmpty()) {
                    explorer.route.clear();
                    explorer.route.addAll(existing);
                    explorer.digging = false;
                    explorer.status = "Following safe existing entrance";
                } else {
                    explorer.plan(mc);
                    if (explorer.walkingSearch != null || !explorer.route.isEmpty()) {
                        explorer.status = "Walking to the nearest safe entrance";
                    } else if (!explorer.selectDigEntrance(mc)) {
                        explorer.stop(mc, "No safe surface dig entrance in range");
                    } else {
                        explorer.status = explorer.digging
                                ? "No open route; planning a safe dig entrance"
                                : "Walking to the selected dig entrance";
                    }
                }
            }
            // Returns true even while the plan is unfinished, so the return-join block below is
            // never reached while an access plan is active.
            return true;
        }
        if (explorer.returnJoinSearch != null) {
            // Advanced with a 3 ms budget. false means unfinished, so only the status changes and
            // the search resumes on the next call.
            if (!explorer.returnJoinSearch.advance(3_000_000L)) {
                explorer.status = "Finding a safe link to saved access route";
                return true;
            }
            // The path and reachedGoal are read before the search is dropped, because the field is
            // nulled right after.
            List<int[]> join = explorer.returnJoinSearch.path();
            boolean reachedJoin = explorer.returnJoinSearch.reachedGoal();
            explorer.returnJoinSearch = null;
            // The room-exit result has three outcomes: goal reached, no path at all, or a partial
            // path.
            if (explorer.roomExitPlanning) {
                explorer.roomExitPlanning = false;
                if (reachedJoin) {
                    explorer.route.clear();
                    explorer.route.addAll(join);
                    // A reached goal with an empty path still gets the current floored position as
                    // a first waypoint, ahead of the exit waypoints.
                    if (explorer.route.isEmpty()) {
                        explorer.route.add(new int[]{
                                (int) Math.floor(mc.field_71439_g.field_70165_t),
                                (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                                (int) Math.floor(mc.field_71439_g.field_70161_v)});
                    }
                    // Exit waypoints are added from activeRoomExit at offsets 0, 9, 6, 3. Length
                    // 12 adds all four, length 9 adds 0, 6, 3, and a shorter array adds 0 and 3.
                    // Offset 9 needs indexes 9 to 11, hence the length of at least 12.
                    explorer.appendRoomExitWaypoint(explorer.activeRoomExit, 0);
                    if (explorer.activeRoomExit.length >= 12)
                        explorer.appendRoomExitWaypoint(explorer.activeRoomExit, 9);
                    if (explorer.activeRoomExit.length >= 9)
                        explorer.appendRoomExitWaypoint(explorer.activeRoomExit, 6);
                    explorer.appendRoomExitWaypoint(explorer.activeRoomExit, 3);
                    // The crossing starts with zero jump retries and no pending resume.
                    explorer.roomExitCrossing = true;
                    explorer.roomExitJumpRetries = 0;
                    explorer.roomExitNeedsResume = false;
                    explorer.status = "Walking to room exit";
                } else if (join.isEmpty()) {
                    explorer.roomExitCandidateIndex++;
                    if (explorer.startNextRoomExitSearch(mc))
                        return true;
                    if (explorer.digTowardSavedExit(mc))
                        return true;
                    explorer.retryExitLater(mc);
                    return true;
                } else {
                    explorer.route.clear();
                    explorer.route.addAll(join);
                    explorer.roomExitNeedsResume = true;
                    explorer.status = "Following exit route";
                }
            } else if (explorer.returnTrailRoute != null && reachedJoin) {
                explorer.route.addAll(join);
                explorer.route.addAll(explorer.returnTrailRoute);
                explorer.returnTrailRoute = null;
                explorer.rejoiningSavedTrail = false;
            } else if (explorer.returnTrailRoute != null && !join.isEmpty()) {
                explorer.route.addAll(join);
                explorer.status = "Following safe checkpoint toward the saved exit";
            } else {
                // With nothing usable and a saved trail route, it digs toward the exit or retries
                // later. Without a trail route, whatever join path exists is appended.
                if (explorer.returnTrailRoute != null) {
                    if (explorer.digTowardSavedExit(mc))
                        return true;
                    explorer.retryExitLater(mc);
                    return true;
                }
                explorer.route.addAll(join);
            }
            if (explorer.route.isEmpty()) {
                // While still rejoining, an empty route restarts the join from the current
                // position toward returnJoinX/Y/Z, with a range of at least 16.
                if (explorer.rejoiningSavedTrail && explorer.returnTrailRoute != null) {
                    explorer.returnJoinSearch = new GroundPathfinder.Search(explorer.walkingTerrain(mc.field_71441_e),
                            (int) Math.floor(mc.field_71439_g.field_70165_t),
                            (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                            (int) Math.floor(mc.field_71439_g.field_70161_v), explorer.returnJoinX,
                            explorer.returnJoinY, explorer.returnJoinZ, Math.max(16, LootGameSolverConfig.explorationRange));
                    return true;
                }
                // Otherwise func_72937_j at the current floored block decides between resuming the
                // progressive search and retrying the exit later.
                int exitX = (int) Math.floor(mc.field_71439_g.field_70165_t);
                int exitY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
                int exitZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
                if (mc.field_71441_e.func_72937_j(exitX, exitY, exitZ))
                    explorer.continueProgressiveSearch(mc, true);
                else explorer.retryExitLater(mc);
            } else {
                explorer.status = "Following saved access route out";
            }
            return true;
        }
        return false;
    }

    /**
     * Most branches return after acting. The seekingDryEntrance step and a finished dig fall
     * through to later checks, and so does a continuation or walking search that produced nothing.
     */
    public void handleEmptyRoute(Minecraft mc, Explorer explorer) {
        // With a continuation search active, a filled route ends the call. A search still running
        // only updates the status. A finished search with no route falls through.
        if (explorer.continuationSearch != null && !explorer.returning && !explorer.digging && !explorer.movingToPuzzleCenter) {
            explorer.extendRoute(mc);
            if (!explorer.route.isEmpty()) return;
            if (explorer.continuationSearch != null) {
                explorer.status = "Planning next route";
                return;
            }
        }
        if (explorer.followingOpenExit) {
            // Cleared first, so following an open exit is handled once. The next choice is
            // progressive search, then saved return with limit 128, then a later retry.
            explorer.followingOpenExit = false;
            int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
            int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
            int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
            if (mc.field_71441_e.func_72937_j(x, y, z)) {
                explorer.continueProgressiveSearch(mc, true);
            } else if (!explorer.startSavedReturn(mc, true, 128)) {
                explorer.retryExitLater(mc);
            }
            return;
        }
        // While moving to the puzzle centre, an empty route hands control to reachPuzzleCenter and
        // nothing else runs.
        if (explorer.movingToPuzzleCenter) {
            explorer.reachPuzzleCenter(mc);
            return;
        }
        // After a room entry crossing, being inside the room means planning to the centre. Being
        // outside means the wall opening failed, so the next candidate is tried.
        if (explorer.roomEntryCrossing) {
            explorer.roomEntryCrossing = false;
            explorer.activeRoomEntry = null;
            if (explorer.insideDungeonRoom(mc)) {
                explorer.roomEntryCandidates = null;
                explorer.plan(mc);
                if (!explorer.route.isEmpty() || explorer.walkingSearch != null) {
                    explorer.status = "Following room route";
                } else if (explorer.reachableBoard(mc)) {
                    explorer.signalPuzzleArrival(mc, "Arrived at LootGame; opening puzzle");
                } else {
                    explorer.stop(mc, "No safe route to room center");
                }
            } else {
                explorer.roomEntryCandidateIndex++;
                if (explorer.startNextRoomEntrySearch(mc))
                    explorer.status = "Room entrance blocked; checking the next wall opening";
                else {
                    explorer.roomEntryCandidates = null;
                    explorer.stop(mc, "Room entrance did not cross the wall");
                }
            }
            return;
        }
        // Resumes the room entry walk toward activeRoomEntry[3] and [5]. Unlike the exit searches,
        // only two goal components are passed, together with explorationRange.
        if (!explorer.returning && explorer.roomEntrySearchNeedsResume && explorer.activeRoomEntry != null) {
            explorer.roomEntrySearchNeedsResume = false;
            explorer.roomEntryPlanning = true;
            explorer.walkingSearch = new GroundPathfinder.Search(explorer.walkingTerrain(mc.field_71441_e),
                    (int) Math.floor(mc.field_71439_g.field_70165_t),
                    (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                    (int) Math.floor(mc.field_71439_g.field_70161_v), explorer.activeRoomEntry[3],
                    explorer.activeRoomEntry[5], LootGameSolverConfig.explorationRange);
            explorer.status = "Finding room entrance";
            return;
        }
        // Replans a suspended walk once. If that gives neither a route nor a search, later checks
        // run.
        if (!explorer.returning && explorer.walkingSearchNeedsResume) {
            explorer.walkingSearchNeedsResume = false;
            explorer.plan(mc);
            if (!explorer.route.isEmpty() || explorer.walkingSearch != null) return;
        }
        // Return digging ends when the Manhattan x/z distance to the target is at most 3 and the
        // vertical distance at most 1. Offsets (2,1,0) give 3 and resume the return; (3,1,0) give
        // 4 and keep digging via stairStep, then tryNextReturnDigAnchor, then a later retry.
        if (explorer.returnDigging) {
            int horizontal = Math.abs((int) Math.floor(mc.field_71439_g.field_70165_t) - explorer.target.field_145851_c)
                    + Math.abs((int) Math.floor(mc.field_71439_g.field_70161_v) - explorer.target.field_145849_e);
            int vertical = Math.abs((int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b) - explorer.target.field_145848_d);
            if (horizontal <= 3 && vertical <= 1) explorer.resumeSavedReturnAfterDig();
            else if (!explorer.stairStep(mc) && !explorer.tryNextReturnDigAnchor(mc)) explorer.retryExitLater(mc);
            return;
        }
        // Every path through the returning branch ends with return, so the search and dig logic
        // below never runs during a return.
        if (explorer.returning) {
            // A partial exit route has ended, so a new join search goes toward the first three
            // components of activeRoomExit, and roomExitPlanning routes its result back through
            // checkPendingSearches.
            if (explorer.roomExitNeedsResume && explorer.activeRoomExit != null) {
                explorer.roomExitNeedsResume = false;
                explorer.returnJoinSearch = new GroundPathfinder.Search(explorer.walkingTerrain(mc.field_71441_e),
                        (int) Math.floor(mc.field_71439_g.field_70165_t),
                        (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                        (int) Math.floor(mc.field_71439_g.field_70161_v), explorer.activeRoomExit[0],
                        explorer.activeRoomExit[1], explorer.activeRoomExit[2], LootGameSolverConfig.explorationRange);
                explorer.roomExitPlanning = true;
                explorer.status = "Continuing exit route";
            } else if (explorer.roomExitCrossing) {
                explorer.roomExitCrossing = false;
                // Still being inside the room after a crossing means the exit failed. The next
                // candidate is tried, then digging, then a later retry.
                if (explorer.insideDungeonRoom(mc)) {
                    explorer.roomExitCandidateIndex++;
                    if (explorer.startNextRoomExitSearch(mc))
                        return;
                    if (explorer.digTowardSavedExit(mc))
                        return;
                    explorer.retryExitLater(mc);
                } else {
                    // Out of the room, the exit state is cleared. Then, in order: progressive
                    // search if func_72937_j holds, beginSurfaceExit on baritoneCoordinator, saved
                    // return, dig, retry.
                    explorer.roomExitCandidates = null;
                    explorer.activeRoomExit = null;
                    int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
                    int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
                    int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
                    if (mc.field_71441_e.func_72937_j(x, y, z))
                        explorer.continueProgressiveSearch(mc, true);
                    else if (explorer.baritoneCoordinator.beginSurfaceExit(mc, explorer))
                        return;
                    else if (!explorer.startSavedReturn(mc, true, 128)
                            && !explorer.digTowardSavedExit(mc))
                        explorer.retryExitLater(mc);
                }
            } else if (ReturnRoutePolicy.shouldContinueSavedTrailJoin(explorer.rejoiningSavedTrail, explorer.returnTrailRoute)) {
                explorer.returnJoinSearch = new GroundPathfinder.Search(explorer.walkingTerrain(mc.field_71441_e),
                        (int) Math.floor(mc.field_71439_g.field_70165_t),
                        (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                        (int) Math.floor(mc.field_71439_g.field_70161_v), explorer.returnJoinX,
                        explorer.returnJoinY, explorer.returnJoinZ, Math.max(16, LootGameSolverConfig.explorationRange));
                explorer.status = "Continuing route to saved tunnel";
            } else if (explorer.insideDungeonRoom(mc)) {
                if (explorer.roomExitCandidates == null && explorer.startRoomExitSearch(mc))
                    return;
                if (explorer.digTowardSavedExit(mc))
                    return;
                explorer.retryExitLater(mc);
            } else {
                int exitX = (int) Math.floor(mc.field_71439_g.field_70165_t);
                int exitY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
                int exitZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
                // While func_72937_j is false the return is not finished. blockedWalkNodes is
                // cleared so the saved return plans without earlier blocked nodes.
                if (!mc.field_71441_e.func_72937_j(exitX, exitY, exitZ)) {
                    explorer.blockedWalkNodes.clear();
                    if (!explorer.startSavedReturn(mc, explorer.resumeSearchAfterReturn, 128)
                            && !explorer.digTowardSavedExit(mc))
                        explorer.retryExitLater(mc);
                    return;
                }
                // The return is complete: the return flags, the persisted trail and excavation are
                // cleared. Then it either resumes searching or stops.
                explorer.returning = false;
                explorer.returnAvailable = false;
                explorer.removePersistedTrail();
                explorer.trail.excavating = false;
                if (explorer.resumeSearchAfterReturn)
                    explorer.continueProgressiveSearch(mc, true);
                else {
                    // The trail points and trail target are wiped only when not resuming, so a
                    // resumed search starts with no trail points.
                    explorer.trail.points.clear();
                    explorer.trail.target = null;
                    explorer.stop(mc, "Returned to access entrance");
                }
            }
            return;
        }
        // Inside a room outside a search, it plans to the centre, signals arrival if the board is
        // reachable, and otherwise stops.
        if (!explorer.searching && !explorer.movingToPuzzleCenter && explorer.insideDungeonRoom(mc)) {
            explorer.plan(mc);
            if (!explorer.route.isEmpty() || explorer.walkingSearch != null)
                explorer.status = "Following room route";
            else if (explorer.reachableBoard(mc))
                explorer.signalPuzzleArrival(mc, "Arrived at LootGame; opening puzzle");
            else explorer.stop(mc, "No safe route to room center");
            return;
        }
        // Turns a pending dry-entrance walk into digging from here, stores
        // mc.field_71439_g.field_71071_by.field_70461_c in savedSlot, and marks the entrance as
        // chosen. Control falls through.
        if (explorer.seekingDryEntrance) {
            explorer.seekingDryEntrance = false;
            explorer.digging = true;
            explorer.entranceSelected = true;
            explorer.savedSlot = mc.field_71439_g.field_71071_by.field_70461_c;
        }
        // Unless an entrance is already chosen, a spot where dryShore is false is rejected when
        // digging, or when the target is more than 2 below with Manhattan distance 32 or less. For
        // example, bottom y 64 and target y 61 qualifies, since 61 < 62.
        if (!explorer.entranceSelected && (explorer.digging || (!explorer.searching
                && explorer.target.field_145848_d < mc.field_71439_g.field_70121_D.field_72338_b - 2.0
                && Math.abs(mc.field_71439_g.field_70165_t - explorer.target.field_145851_c)
                + Math.abs(mc.field_71439_g.field_70161_v - explorer.target.field_145849_e) <= 32.0))
                && !ExplorerTerrain.dryShore(mc.field_71441_e, (int) Math.floor(mc.field_71439_g.field_70165_t),
                (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                (int) Math.floor(mc.field_71439_g.field_70161_v))) {
            explorer.digging = false;
            if (!explorer.findDryEntrance(mc))
                explorer.stop(mc, "No verified dry entrance near the water; digging stopped");
            return;
        }
        if (!explorer.searching && !explorer.digging) {
            // Horizontal distance here is Manhattan x/z. The walk branch applies beyond 32, or
            // beyond 3 when the target is no more than 2 below. Example: distance 10, target y 63,
            // bottom y 64 walks, since 63 >= 62.
            double horizontal = Math.abs(mc.field_71439_g.field_70165_t - explorer.target.field_145851_c)
                    + Math.abs(mc.field_71439_g.field_70161_v - explorer.target.field_145849_e);
            if (horizontal > 32.0 || (horizontal > 3.0 && explorer.target.field_145848_d >= mc.field_71439_g.field_70121_D.field_72338_b - 2.0)) {
                // Once walkingPlanFailed is set, replanning is skipped and the fallbacks run
                // straight away.
                if (!explorer.walkingPlanFailed) explorer.plan(mc);
                // The empty branch means a route or search exists, so nothing more is needed this
                // call.
                if (!explorer.route.isEmpty() || explorer.walkingSearch != null) {
                } else {
                    // Fallbacks in order: dig in place (only within 40), room entry, existing
                    // access, a staircase entrance (within 40 and func_70090_H false), then stop.
                    if (horizontal <= 40.0 && explorer.beginDiggingAtCurrentPosition(mc)) return;
                    if (explorer.startRoomEntrySearch(mc)) return;
                    if (explorer.beginExistingAccessSearch(mc)) return;
                    if (LootGameSolverConfig.staircaseEnabled && horizontal <= 40.0 && !mc.field_71439_g.func_70090_H()) {
                        if (!explorer.selectDigEntrance(mc))
                            explorer.stop(mc, "No safe surface dig entrance in range");
                    }
                    else explorer.stop(mc, "No verified route around the obstruction");
                }
                return;
            }
            // Close horizontally but at the wrong level: target y plus 1 differs from bottom y by
            // more than 1. For example, target 60 gives 61, and bottom 64 gives 3 > 1.
            if (LootGameSolverConfig.staircaseEnabled && Math.abs(explorer.target.field_145848_d + 1
                    - mc.field_71439_g.field_70121_D.field_72338_b) > 1.0) {
                if (explorer.startRoomEntrySearch(mc)) return;
                if (explorer.beginExistingAccessSearch(mc)) return;
                if (!explorer.selectDigEntrance(mc))
                    explorer.stop(mc, "No safe surface dig entrance in range");
                return;
            }
        }
        // A scan that finds a target starts the access trail and ends searching. Then it signals
        // arrival, plans a walk, or uses a staircase when the target is more than 2 below and
        // func_72899_e holds at the target.
        if (explorer.searching) {
            explorer.scan(mc);
            if (explorer.target != null) {
                explorer.beginAccessTrail(mc);
                explorer.searching = false;
                if (explorer.reachableBoard(mc)) {
                    explorer.signalPuzzleArrival(mc, "Found nearby LootGame");
                    return;
                }
                explorer.plan(mc);
                if (!explorer.route.isEmpty() || explorer.walkingSearch != null) return;
                if (LootGameSolverConfig.staircaseEnabled && explorer.target.field_145848_d < mc.field_71439_g.field_70121_D.field_72338_b - 2.0
                        && mc.field_71441_e.func_72899_e(explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e)) {
                    if (explorer.startRoomEntrySearch(mc)) return;
                    if (!explorer.selectDigEntrance(mc) && !explorer.nextSearchLeg(mc))
                        explorer.stop(mc, "No safe dig entrance near the structure");
                    return;
                }
            }
            // With no target or no usable plan, the next search leg is taken. If none exists, the
            // search rotates once and the second result is ignored.
            if (!explorer.nextSearchLeg(mc)) {
                explorer.rotateSearch(mc);
                explorer.nextSearchLeg(mc);
            }
            return;
        }
        // Digging continues while the level differs by more than 1 or the Manhattan distance is
        // over 3. If stairStep fails before any stair steps, up to three approach attempts reset
        // excavation and look for a new dry entrance; the fourth stops.
        if (explorer.digging && (Math.abs(explorer.target.field_145848_d + 1 - mc.field_71439_g.field_70121_D.field_72338_b) > 1.0
                || Math.abs(mc.field_71439_g.field_70165_t - explorer.target.field_145851_c)
                + Math.abs(mc.field_71439_g.field_70161_v - explorer.target.field_145849_e) > 3.0)) {
            if (!explorer.stairStep(mc)) {
                if (explorer.stairSteps == 0 && ++explorer.approachAttempts <= 3) {
                    explorer.excavationSearch = null;
                    explorer.excavationRoute.clear();
                    explorer.miningAim.reset();
                    explorer.digging = false;
                    explorer.entranceSelected = false;
                    if (explorer.findDryEntrance(mc)) {
                        explorer.status = "Checking a different supported entrance";
                        return;
                    }
                }
                explorer.stop(mc, "Access route blocked; keeping the existing entrance for reuse");
            }
            return;
        }
        // Digging reached its destination, so a walking plan is made. If it gives nothing, the
        // room checks below decide.
        if (explorer.digging) {
            explorer.digging = false;
            explorer.plan(mc);
            if (!explorer.route.isEmpty() || explorer.walkingSearch != null) return;
        }
        // Outside the room, room entry is tried first, then a staircase entrance when enabled, and
        // otherwise a stop.
        if (!explorer.insideDungeonRoom(mc)) {
            if (explorer.startRoomEntrySearch(mc)) return;
            if (LootGameSolverConfig.staircaseEnabled && explorer.selectDigEntrance(mc)) return;
            explorer.stop(mc, "No safe route into the puzzle room");
            return;
        }
        // Every earlier check has passed and the explorer is inside the room, so arrival is
        // signalled.
        explorer.signalPuzzleArrival(mc, "Arrived beside LootGame");
    }
}
