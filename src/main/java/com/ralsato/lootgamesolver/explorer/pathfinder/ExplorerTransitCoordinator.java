/*
 * Moves the explorer toward a target structure by switching between a walked route, Baritone
 * navigation and staircase digging. Every method takes the client and one shared Explorer, whose
 * public flags and fields (walking, searching, returning, digging, route, plans, status) carry all
 * the state. Each method first checks those flags to decide whether it may act, then rewrites them
 * to change mode. toggle starts or stops a walk and hands a found target to routeToStructure,
 * which tries Baritone first and then digging or local planning. resumeCurrentTarget,
 * recoverActiveRoute and refreshTravelMode restart travel. The route-checking methods only do work
 * when explorer.ticks is a multiple of 10.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.excavation.ExcavationPathfinder;
import com.ralsato.lootgamesolver.explorer.excavation.ExcavationPolicy;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import net.minecraft.client.Minecraft;

public class ExplorerTransitCoordinator {
    /**
     * True only while heading to a target (not returning or searching) with staircases enabled and
     * ExcavationPolicy.shouldApproach accepting the player's position against the target's
     * coordinates.
     */
    private boolean undergroundNearby(Minecraft mc, Explorer explorer) {
        return !explorer.returning && !explorer.searching
                && LootGameSolverConfig.staircaseEnabled && explorer.target != null
                && ExcavationPolicy.shouldApproach(mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70121_D.field_72338_b, mc.field_71439_g.field_70161_v,
                explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e);
    }

    /**
     * With a route in hand and no other mode active, either starts digging right where the player
     * stands or, on every tenth tick, asks the explorer for a dry entrance instead.
     */
    public void chooseApproachDuringWalking(Minecraft mc, Explorer explorer) {
        if (explorer.digging || explorer.seekingDryEntrance || explorer.movingToPuzzleCenter
                || explorer.roomEntryPlanning || explorer.roomEntrySearchNeedsResume
                || explorer.roomEntryCrossing || explorer.route.isEmpty()
                || !this.undergroundNearby(mc, explorer)) {
            return;
        }
        // Math.floor rather than a plain cast keeps negative coordinates on the right block: -0.3
        // becomes -1, not 0.
        int px = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int py = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
        // The current spot counts as an entrance only if the player is on the ground, is close to
        // the target horizontally (closeEntrance ignores height), and the block is both dry shore
        // and safe.
        boolean validDryNeck = mc.field_71439_g.field_70122_E
                && ExcavationPolicy.closeEntrance(px, pz,
                explorer.target.field_145851_c, explorer.target.field_145849_e)
                && ExplorerTerrain.dryShore(mc.field_71441_e, px, py, pz)
                && ExplorerTerrain.safe(mc.field_71441_e, px, py, pz);
        if (validDryNeck) {
            // The surface point also seeds staircaseDugPath, so the dug path always begins at the
            // spot where digging started.
            explorer.entranceSurfaceY = py;
            explorer.entrySurfacePoint = new int[]{px, py, pz};
            explorer.staircaseDugPath.clear();
            explorer.staircaseDugPath.add(new int[]{px, py, pz});
            // Switch from the surface route to digging from the current position.
            explorer.route.clear();
            // Every pending plan and search is dropped so that no stale surface plan resumes once
            // digging is set.
            explorer.extendedFrom = null;
            explorer.approachPlan = null;
            explorer.walkingSearch = null;
            explorer.continuationSearch = null;
            explorer.excavationSearch = null;
            explorer.excavationRoute.clear();
            // Setting digging makes the guard at the top of this method return early on later
            // calls.
            explorer.digging = true;
            explorer.entranceSelected = true;
            // Remembers the hotbar slot selected before digging starts.
            explorer.savedSlot = mc.field_71439_g.field_71071_by.field_70461_c;
            explorer.status = "Planning underground access from current dry ground";
            return;
        } else if (explorer.ticks % 10 == 0) {
            explorer.findDryEntrance(mc);
        }
    }

    /**
     * Every tenth tick, checks up to the first 12 route cells. Each cell is judged against the
     * cell before it; the first cell is judged against the player's block. The first blocked cell
     * triggers a reroute or a replan.
     */
    public void inspectUpcomingRoute(Minecraft mc, Explorer explorer) {
        if (explorer.digging || explorer.seekingDryEntrance
                || explorer.roomEntryPlanning || explorer.roomEntrySearchNeedsResume
                || explorer.roomEntryCrossing || explorer.roomExitCrossing
                || explorer.route.size() < 2 || explorer.ticks % 10 != 0) {
            return;
        }
        // Check the next route cells, starting from the player's current block, for unsafe steps.
        int[] incoming = {(int) Math.floor(mc.field_71439_g.field_70165_t),
                (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                (int) Math.floor(mc.field_71439_g.field_70161_v)};
        for (int i = 0; i < Math.min(12, explorer.route.size()); i++) {
            int[] cell = explorer.route.get(i);
            // A diagonal step changes both x and z at the same height. Both corner cells must then
            // be safe: from (0,64,0) to (1,64,1), both (1,64,0) and (0,64,1) are checked.
            boolean diagonal = cell[0] != incoming[0] && cell[2] != incoming[2]
                    && cell[1] == incoming[1];
            // While returning, a cell 1 or 2 blocks higher and one block away in a straight line
            // is exempt from the safe check. This applies only if the block at the incoming height
            // in that column is loaded and replaceable. For example, from (5,60,5) to (6,62,5) the
            // block at (6,60,5) is tested.
            boolean reachableSavedEntrance = explorer.returning
                    && cell[1] > incoming[1] && cell[1] <= incoming[1] + 2
                    && Math.abs(cell[0] - incoming[0]) + Math.abs(cell[2] - incoming[2]) == 1
                    && mc.field_71441_e.func_72899_e(cell[0], incoming[1], cell[2])
                    && mc.field_71441_e.func_147439_a(cell[0], incoming[1], cell[2])
                    .isReplaceable(mc.field_71441_e, cell[0], incoming[1], cell[2]);
            // && binds tighter than ||, so this reads as (unsafe and not exempt) or (diagonal with
            // an unsafe corner). An unsafe corner blocks the step even for an exempt cell.
            if (!ExplorerTerrain.safe(mc.field_71441_e, cell[0], cell[1], cell[2])
                    && !reachableSavedEntrance
                    || diagonal && (!ExplorerTerrain.safe(mc.field_71441_e, cell[0], cell[1], incoming[2])
                    || !ExplorerTerrain.safe(mc.field_71441_e, incoming[0], cell[1], cell[2]))) {
                if (explorer.returning) {
                    // i + 1 is the number of cells inspected up to and including the blocked one.
                    // If neither the reroute nor digging toward the exit starts, the exit is
                    // retried later.
                    if (explorer.rerouteSavedReturn(mc, i + 1)
                            || explorer.digTowardSavedExit(mc)) {
                        explorer.status = "Rerouting saved exit";
                    } else {
                        explorer.retryExitLater(mc);
                    }
                } else {
                    // A forward route is simply planned again from scratch.
                    explorer.plan(mc);
                    explorer.status = "Replanning before blocked checkpoint";
                }
                return;
            }
            // Advancing incoming makes each check relative to the previous route cell, not to the
            // player.
            incoming = cell;
        }
    }

    /**
     * Plans an excavation ahead of time when the route is short (1 to 8 cells) and ends above the
     * target. The route's end must be at least 3 blocks higher than the target and within 48
     * blocks Manhattan distance horizontally. With the anchor at y 70, a target at y 67 goes
     * ahead, while y 68 returns.
     */
    public void prepareApproach(Minecraft mc, Explorer explorer) {
        if (explorer.returning || explorer.digging || explorer.seekingDryEntrance
                || explorer.roomEntryPlanning || explorer.roomEntrySearchNeedsResume
                || explorer.roomEntryCrossing || explorer.searching || explorer.route.isEmpty()
                || explorer.route.size() > 8 || !LootGameSolverConfig.staircaseEnabled) {
            return;
        }
        int[] anchor = explorer.route.get(explorer.route.size() - 1);
        if (explorer.target.field_145848_d >= anchor[1] - 2
                || Math.abs(anchor[0] - explorer.target.field_145851_c)
                + Math.abs(anchor[2] - explorer.target.field_145849_e) > 48) {
            return;
        }
        // This compares array identity, so a new plan starts only when the last route cell is a
        // different array object. A route rebuilt with equal coordinates still triggers a replan.
        if (explorer.approachAnchor != anchor) {
            explorer.approachAnchor = anchor;
            explorer.approachPlan = null;
            explorer.approachReady = false;
            // The plan is already cleared at this point. An anchor that is not dry shore leaves no
            // plan, and it is not retried until the anchor changes.
            if (!ExplorerTerrain.dryShore(
                    mc.field_71441_e, anchor[0], anchor[1], anchor[2])) {
                return;
            }
            // Plan an excavation from the route's end down to just above the target.
            explorer.approachPlan = new ExcavationPathfinder(
                    anchor[0], anchor[1], anchor[2], explorer.target.field_145851_c,
                    explorer.target.field_145848_d + 1, explorer.target.field_145849_e,
                    true);
        }
        if (explorer.approachPlan != null && !explorer.approachReady) {
            // Advances the pathfinder in slices with a limit of 12 and a deadline 1.5 ms ahead
            // (1_500_000 ns). Each step is costed through excavationTerrain. Once advance returns
            // true, later calls stop advancing.
            explorer.approachReady = explorer.approachPlan.advance(
                    (ax, ay, az, bx, by, bz) -> explorer.excavationTerrain.excavationCost(
                            mc.field_71441_e, ax, ay, az, bx, by, bz),
                    12, System.nanoTime() + 1_500_000L);
        }
    }

    /**
     * Handles three cases. A surface move or a return restarts as a fresh surface exit, or retries
     * later if none starts. A structure move re-enters routeToStructure. Otherwise only the stall
     * counters are reset.
     */
    public void recoverActiveRoute(Minecraft mc, Explorer explorer) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            return;
        }
        if (explorer.baritoneCoordinator.surfaceMove || explorer.returning) {
            explorer.baritoneNavigation.stop();
            explorer.baritoneCoordinator.reset();
            explorer.route.clear();
            explorer.returning = false;
            if (!explorer.baritoneCoordinator.beginSurfaceExit(mc, explorer)) {
                explorer.retryExitLater(mc);
            }
        } else if (explorer.baritoneCoordinator.structureMove && explorer.target != null) {
            explorer.baritoneNavigation.stop();
            explorer.baritoneCoordinator.reset();
            this.routeToStructure(mc, explorer);
        } else {
            explorer.stalled = 0;
            explorer.lastDistance = Double.MAX_VALUE;
        }
    }

    /**
     * Outside cave mode, a Baritone search or pre-route is abandoned if the player is more than 6
     * blocks below the world's height value for that column. For example, height 70 at feet y 63
     * gives 7 and turns to a surface exit, while y 64 gives 6 and keeps going.
     */
    public void refreshTravelMode(Minecraft mc, Explorer explorer) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            return;
        }
        if (!LootGameSolverConfig.caveMode
                && (explorer.baritoneCoordinator.searchMove
                || explorer.baritoneCoordinator.preRouting)) {
            int px = (int) Math.floor(mc.field_71439_g.field_70165_t);
            int py = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
            int pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
            if (mc.field_71441_e.func_72976_f(px, pz) - py > 6) {
                explorer.baritoneNavigation.stop();
                explorer.baritoneCoordinator.reset();
                if (!explorer.baritoneCoordinator.beginSurfaceExit(mc, explorer, false)) {
                    explorer.stop(mc, "No safe surface destination found");
                }
                return;
            }
        }
        // The search target is copied out before reset() and written back after it, together with
        // the flags that mark the search as moving, next and handed off.
        if (explorer.baritoneCoordinator.searchMove) {
            int x = explorer.baritoneCoordinator.searchX;
            int z = explorer.baritoneCoordinator.searchZ;
            explorer.baritoneNavigation.stop();
            explorer.baritoneCoordinator.reset();
            explorer.baritoneCoordinator.searchX = x;
            explorer.baritoneCoordinator.searchZ = z;
            explorer.baritoneCoordinator.searchMove = true;
            explorer.baritoneCoordinator.searchNext = true;
            explorer.baritoneCoordinator.searchHandoff = true;
        } else if (explorer.baritoneCoordinator.structureMove
                && explorer.baritoneCoordinator.preRouting
                && explorer.target != null) {
            // A pre-route is restarted through routeToStructure, which may now choose the direct
            // structure approach.
            explorer.baritoneNavigation.stop();
            explorer.baritoneCoordinator.reset();
            this.routeToStructure(mc, explorer);
        }
    }

    /**
     * Tries the options in order: a Baritone horizontal pre-route when far away, then a Baritone
     * structure approach, then a dig entrance, then local planning. The first option that starts
     * sets the mode and status.
     */
    public void routeToStructure(Minecraft mc, Explorer explorer) {
        if (explorer.target == null || mc == null || mc.field_71439_g == null
                || mc.field_71441_e == null) {
            return;
        }
        // The return point is recorded before any start attempt, so it is set even if every option
        // fails.
        explorer.rememberBaritoneReturnPoint(mc);
        double py = mc.field_71439_g.field_70121_D.field_72338_b;
        // Measured to the centre of the target block (+0.5). A player at x 10.5, z 0.5 with the
        // target at (0, 0) is 10 away, which is far outside cave mode.
        double horizontalGap = Math.hypot(
                mc.field_71439_g.field_70165_t - explorer.target.field_145851_c - 0.5,
                mc.field_71439_g.field_70161_v - explorer.target.field_145849_e - 0.5);
        boolean farFromTarget = py > explorer.target.field_145848_d + 5
                || (!LootGameSolverConfig.caveMode && horizontalGap > 6);
        if (farFromTarget) {
            // Far from the target: first travel horizontally toward its column.
            if (explorer.baritoneNavigation.startHorizontal(
                    explorer.target.field_145851_c, explorer.target.field_145849_e)
                    == BaritoneNavigationBridge.Start.STARTED) {
                explorer.baritoneCoordinator.structureMove = true;
                explorer.baritoneCoordinator.preRouting = true;
                explorer.walking = true;
                explorer.searching = false;
                explorer.status = "Pre-routing to Puzzle";
                return;
            }
        }
        // Reached when the player is close or the pre-route did not start. preRouting false marks
        // this as the final leg, so refreshTravelMode does not restart it.
        if (explorer.baritoneNavigation.startStructureApproach(
                explorer.target.field_145851_c, explorer.target.field_145848_d,
                explorer.target.field_145849_e) == BaritoneNavigationBridge.Start.STARTED) {
            explorer.baritoneCoordinator.structureMove = true;
            explorer.baritoneCoordinator.preRouting = false;
            explorer.walking = true;
            explorer.searching = false;
            explorer.status = "Walking to LootGame";
            return;
        }
        if (LootGameSolverConfig.staircaseEnabled
                && explorer.selectDigEntrance(mc)) {
            explorer.walking = true;
            explorer.searching = false;
        } else {
            // Walking is on only if the local plan produced a walking search or route cells.
            explorer.plan(mc);
            explorer.walking = explorer.walkingSearch != null || !explorer.route.isEmpty();
            if (explorer.walking) {
                explorer.status = "Walking to LootGame";
            }
        }
    }

    /**
     * Stops an active walk. Otherwise it clears the previous run's state, scans for a target and
     * starts travel. Without a target it explores by Baritone or by search legs; with one it uses
     * routeToStructure and then local access paths.
     */
    public void toggle(Minecraft mc, Explorer explorer) {
        if (!LootGameSolverConfig.enabled || !LootGameSolverConfig.explorationEnabled) {
            return;
        }
        if (explorer.walking) {
            explorer.stop(mc, "Walk stopped");
            return;
        }
        explorer.returnAvailable = false;
        explorer.returning = false;
        explorer.puzzleArrivalPending = false;
        explorer.planningExistingAccess = false;
        explorer.existingAccessPlan = null;
        explorer.existingAccessChecked = false;
        explorer.stallRecoveries = 0;
        explorer.blockedWalkNodes.clear();
        // Integer.MIN_VALUE marks the origin as unset, so it is recorded once and kept by later
        // toggles.
        if (explorer.explorationOriginX == Integer.MIN_VALUE && mc.field_71439_g != null) {
            explorer.explorationOriginX = (int) Math.floor(mc.field_71439_g.field_70165_t);
            explorer.explorationOriginZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
        }
        explorer.rotateSearch(mc);
        explorer.entranceSelected = false;
        explorer.excavationSearch = null;
        explorer.excavationReplans = 0;
        explorer.approachAttempts = 0;
        explorer.extendedFrom = null;
        explorer.approachPlan = null;
        explorer.approachAnchor = null;
        explorer.walkingSearch = null;
        explorer.continuationSearch = null;
        explorer.navigationPreview.clear();
        explorer.baritoneCoordinator.routePreview.clear();
        explorer.route.clear();
        explorer.returnTrailRoute = null;
        explorer.excavationRoute.clear();
        explorer.rejectedSteps.clear();
        explorer.entranceCandidates.clear();
        // scan may fill explorer.target, which decides the branch below.
        explorer.scan(mc);
        if (explorer.target == null) {
            int px = (int) Math.floor(mc.field_71439_g.field_70165_t);
            int py = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
            int pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
            // Outside cave mode, a player more than 6 blocks under the column's height value first
            // heads for the surface. If no surface exit starts, the explorer stops.
            if (!LootGameSolverConfig.caveMode && mc.field_71441_e.func_72976_f(px, pz) - py > 6) {
                if (!explorer.baritoneCoordinator.beginSurfaceExit(mc, explorer, false)) {
                    explorer.stop(mc, "No safe surface destination found");
                }
                return;
            }
            int[] wp = explorer.search.next();
            if (wp != null) {
                BaritoneNavigationBridge.Start searchStart = explorer.baritoneNavigation
                        .startHorizontal(wp[0], wp[1]);
                if (searchStart == BaritoneNavigationBridge.Start.STARTED) {
                    explorer.baritoneCoordinator.searchX = wp[0];
                    explorer.baritoneCoordinator.searchZ = wp[1];
                    explorer.baritoneCoordinator.searchTicks = 0;
                    explorer.baritoneCoordinator.searchHandoff = false;
                    explorer.baritoneCoordinator.searchMove = true;
                    explorer.searching = true;
                    explorer.walking = true;
                    explorer.status = "Exploring for structures";
                    return;
                } else if (searchStart != BaritoneNavigationBridge.Start.ABSENT) {
                    explorer.status = "Baritone navigation unavailable or busy";
                    return;
                }
            }
            explorer.walking = explorer.nextSearchLeg(mc);
            return;
        }
        // If routeToStructure started Baritone or a dig entrance, walking is already true and
        // nothing else is tried.
        this.routeToStructure(mc, explorer);
        if (explorer.walking) {
            return;
        }
        explorer.beginAccessTrail(mc);
        int startX = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int startY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int startZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
        // Discard a saved trail that does not pass near the player.
        int resumeIndex = explorer.trail.points.nearestIndex(startX, startY, startZ, 24);
        // When no trail point lies within 24 blocks but a trail exists, the trail is emptied. Its
        // target is reset to a clone of knownStructure and the persisted copy is removed.
        if (resumeIndex < 0 && explorer.trail.target != null && explorer.trail.points.size() > 0) {
            explorer.trail.points.clear();
            explorer.trail.target = explorer.knownStructure == null
                    ? null : explorer.knownStructure.clone();
            explorer.trail.excavating = false;
            explorer.trail.dirty = false;
            explorer.removePersistedTrail();
        }
        // Local fallbacks in order: a saved access path, a search for an existing access, a fresh
        // plan, and finally a dig entrance. The dig entrance is tried only if the world reports
        // the target position as existing.
        if (!explorer.reuseSavedAccessPath(mc) && !explorer.beginExistingAccessSearch(mc)) {
            explorer.plan(mc);
            explorer.walking = explorer.walkingSearch != null || !explorer.route.isEmpty();
            if (!explorer.walking && LootGameSolverConfig.staircaseEnabled
                    && mc.field_71441_e.func_72899_e(explorer.target.field_145851_c,
                    explorer.target.field_145848_d, explorer.target.field_145849_e)) {
                explorer.walking = explorer.selectDigEntrance(mc);
            }
        }
        // Any of the fallbacks above may have started digging, so the selected slot is captured
        // here.
        if (explorer.digging) {
            explorer.savedSlot = mc.field_71439_g.field_71071_by.field_70461_c;
        }
        explorer.stalled = 0;
        explorer.lastDistance = Double.MAX_VALUE;
        // With no route to the target, a search leg is tried, then another after rotating the
        // search. If both fail, a route retry is queued.
        if (!explorer.walking) {
            explorer.walking = explorer.nextSearchLeg(mc);
            if (!explorer.walking) {
                explorer.rotateSearch(mc);
                explorer.walking = explorer.nextSearchLeg(mc);
                if (!explorer.walking) {
                    explorer.queueRouteRetry(mc, "Planning next search leg");
                }
            }
        } else {
            explorer.status = "Walking to LootGame";
        }
    }

    /**
     * Restarts travel to the current target. When not searching and no navigation input is active,
     * Baritone is tried first, and only an ABSENT result falls through to local handling. The
     * explorer's mode then decides between a new exploration plan, another puzzle-centre attempt,
     * or the access-path fallbacks.
     */
    public void resumeCurrentTarget(Minecraft mc, Explorer explorer) {
        if (mc.field_71439_g == null || mc.field_71441_e == null || explorer.target == null) {
            return;
        }
        if (!explorer.searching && explorer.navigationInput == null) {
            BaritoneNavigationBridge.Start resume = explorer.baritoneNavigation
                    .startStructureApproach(explorer.target.field_145851_c,
                            explorer.target.field_145848_d, explorer.target.field_145849_e);
            if (resume == BaritoneNavigationBridge.Start.STARTED) {
                // Unlike routeToStructure, the return point is recorded only after Baritone has
                // started.
                explorer.rememberBaritoneReturnPoint(mc);
                explorer.baritoneCoordinator.structureMove = true;
                explorer.walking = true;
                explorer.status = "Walking to LootGame";
                return;
            }
            if (resume != BaritoneNavigationBridge.Start.ABSENT) {
                explorer.status = "Baritone navigation unavailable or busy";
                return;
            }
        }
        // Retry and stall counters restart from zero, so the resumed attempt is not judged on
        // earlier stalls.
        explorer.routeRetryTicks = 0;
        explorer.routeRetryStatus = "";
        explorer.stalled = 0;
        explorer.stallRecoveries = 0;
        explorer.lastDistance = Double.MAX_VALUE;
        explorer.walking = true;
        if (explorer.searching) {
            explorer.route.clear();
            explorer.walkingSearch = null;
            explorer.continuationSearch = null;
            explorer.plan(mc);
            explorer.status = "Resuming current exploration leg";
        } else if (explorer.movingToPuzzleCenter) {
            // Allows three attempts at the puzzle centre; the fourth call resets the counter and
            // stops. knownStructure is cloned before stop() and written back after it, so it keeps
            // the value it had before this call.
            if (++explorer.approachAttempts <= 3) {
                explorer.reachPuzzleCenter(mc);
            } else {
                explorer.approachAttempts = 0;
                int[] retryStructure = explorer.knownStructure == null
                        ? null : explorer.knownStructure.clone();
                explorer.stop(mc, "Puzzle approach failed; room work held");
                explorer.knownStructure = retryStructure;
            }
        } else {
            // The same saved-path, existing-access and plan order as in toggle, with the route and
            // searches cleared first so nothing stale resumes.
            explorer.beginAccessTrail(mc);
            explorer.route.clear();
            explorer.walkingSearch = null;
            explorer.continuationSearch = null;
            explorer.extendedFrom = null;
            if (!explorer.reuseSavedAccessPath(mc)) {
                if (explorer.beginExistingAccessSearch(mc)) {
                    explorer.status = "Checking the existing route again";
                } else {
                    explorer.plan(mc);
                    // The plan failed if it produced neither route cells nor a walking search. A
                    // dig entrance is the last option, and otherwise routeRetryTicks is set to 1
                    // to retry.
                    if (explorer.route.isEmpty() && explorer.walkingSearch == null) {
                        if (LootGameSolverConfig.staircaseEnabled
                                && explorer.selectDigEntrance(mc)) {
                            explorer.status = explorer.digging
                                    ? "Planning another tunnel route"
                                    : "Moving to another safe entrance";
                        } else {
                            explorer.routeRetryStatus = "No safe route to current target yet";
                            explorer.routeRetryTicks = 1;
                            explorer.status = "Retrying route to current target";
                        }
                    } else {
                        explorer.status = "Resuming route to current structure";
                    }
                }
            } else {
                explorer.status = "Resuming saved tunnel route";
            }
        }
    }
}
