/*
 * Drives one Explorer through each tick of movement. handleReturnAndExitRecovery works through
 * return and exit-recovery states in a fixed priority and returns true once one of them has taken
 * the tick. advanceRoute follows the head of explorer.route: it trims shortcuts, mines foliage
 * while digging, steers, and turns growing stalls into detours, reroutes or a new search leg.
 * jumpOutOfRewardPit and swimToNearestShore are separate escapes that write the same Explorer
 * fields (route, status, stalled, lastDistance, navigationInput). The class holds no state of its
 * own, so call order across ticks is carried by the Explorer flags.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import com.ralsato.lootgamesolver.client.loot.RewardChestGeometry;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;
import com.ralsato.lootgamesolver.explorer.trail.FoliagePolicy;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

public class ExplorerRouteNavigator {

    /**
     * Checks recovery states in order and returns true as soon as one consumes the tick: resuming
     * search outside the room, finishing a reward-pit escape, jumping out of the pit, counting
     * down exit recovery, stepping the open-exit search, then advancing the chest-pit return. A
     * false result means none of them applied.
     */
    public boolean handleReturnAndExitRecovery(Minecraft mc, Explorer explorer) {
        if (explorer.returning && explorer.resumeSearchAfterReturn && !explorer.insideDungeonRoom(mc)) {
            // Floored coordinates of the field_71439_g entity; Y is floored from
            // field_70121_D.field_72338_b rather than a position field, and every method here
            // rebuilds the triple the same way.
            final int currentX = (int) Math.floor(mc.field_71439_g.field_70165_t);
            final int currentY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
            final int currentZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
            final int[] openingExit = explorer.trail.points.pointAt(0);
            // Counts as being at the opening exit when within one block of trail point 0 in X plus
            // Z, at its Y or up to two blocks above, and on a solid checkpoint; e.g. point
            // (10,64,5) and current (11,65,5) give 1+0=1 and a Y gap of 1, so it matches.
            final boolean atOpeningExit = openingExit != null
                    && Math.abs(currentX - openingExit[0]) + Math.abs(currentZ - openingExit[2]) <= 1
                    && currentY >= openingExit[1] && Math.abs(currentY - openingExit[1]) <= 2
                    && ExplorerTerrain.solidCheckpoint(mc.field_71441_e, currentX, currentY, currentZ);
            // Either the saved opening or a func_72937_j hit at the current cell is enough to end
            // the return and resume the progressive search.
            if (atOpeningExit || mc.field_71441_e.func_72937_j(currentX, currentY, currentZ)) {
                explorer.continueProgressiveSearch(mc, true);
                return true;
            }
        }
        // Runs after jumpOutOfRewardPit has set escapingChestPit, once field_70122_E is true
        // outside the pit; all return routing and stall state is wiped so nothing from the pit
        // carries over.
        if (explorer.returning && explorer.escapingChestPit && mc.field_71439_g.field_70122_E
                && !RewardChestGeometry.isRewardChestPit(mc)) {
            explorer.escapingChestPit = false;
            explorer.clearChestPitSearch();
            explorer.route.clear();
            explorer.returnJoinSearch = null;
            explorer.returnTrailRoute = null;
            explorer.stalled = 0;
            explorer.lastDistance = Double.MAX_VALUE;
            // Exit preference after leaving the pit: a room exit search while still inside the
            // room, then a saved return bounded by 128, otherwise a later retry; the tick is
            // consumed in every case.
            if (explorer.insideDungeonRoom(mc) && explorer.startRoomExitSearch(mc)) return true;
            if (explorer.startSavedReturn(mc, explorer.resumeSearchAfterReturn, 128)) return true;
            explorer.retryExitLater(mc);
            return true;
        }
        // Only takes the tick when jumpOutOfRewardPit acted; it returns false without
        // navigationInput or an exit direction, letting the later branches run.
        if (explorer.returning && RewardChestGeometry.isRewardChestPit(mc) && jumpOutOfRewardPit(mc, explorer)) return true;
        // exitRecoveryTicks is a countdown: every tick while it is positive is consumed, and only
        // the tick it reaches zero builds a new search, so the OpenExitSearch first advances on
        // the following tick.
        if (explorer.exitRecoveryTicks > 0) {
            if (--explorer.exitRecoveryTicks == 0) {
                if (explorer.startChestPitReturn(mc, explorer.resumeSearchAfterReturn)) return true;
                // Reached only when no chest-pit return started; blocked nodes are forgotten so
                // the open search sees the unfiltered walking terrain.
                explorer.blockedWalkNodes.clear();
                final World exitWorld = mc.field_71441_e;
                final GroundPathfinder.Terrain ground = explorer.walkingTerrain(exitWorld);
                final int startX = (int) Math.floor(mc.field_71439_g.field_70165_t);
                final int startY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
                final int startZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
                // Standing and clearance go straight to the walking terrain; only the exit test is
                // specific to this search.
                explorer.openExitSearch = new OpenExitSearch(new OpenExitSearch.Terrain() {
                    public boolean stand(int x, int y, int z) {
                        return ground.stand(x, y, z);
                    }

                    public boolean clear(int x, int y, int z) {
                        return ground.clear(x, y, z);
                    }

                    // A cell is an exit when it is a solid checkpoint and, with two or more trail
                    // points, its nearest trail index is any but the last (with 5 points, indices
                    // 0 to 3 qualify, 4 or -1 do not); with fewer points it falls back to
                    // func_72937_j.
                    public boolean exit(int x, int y, int z) {
                        if (!ExplorerTerrain.solidCheckpoint(exitWorld, x, y, z)) return false;
                        final int index = explorer.trail.points.nearestIndex(x, y, z, 0);
                        return explorer.trail.points.size() >= 2
                                ? index >= 0 && index < explorer.trail.points.size() - 1
                                : exitWorld.func_72937_j(x, y, z);
                    }
                }, startX, startY, startZ);
            }
            return true;
        }
        if (explorer.openExitSearch != null) {
            explorer.status = "Searching connected open blocks for an exit";
            // Limited by 96 and a 3 ms wall-clock budget (3,000,000 ns); false means unfinished,
            // so the tick ends and the search continues next tick.
            if (!explorer.openExitSearch.advance(96, System.nanoTime() + 3000000L)) return true;
            final List<int[]> openPath = explorer.openExitSearch.path();
            // Cleared before the result is used, so a search that found nothing is not resumed.
            explorer.openExitSearch = null;
            // A found path replaces the route and moves the segment start to the current position,
            // which the waypoint-crossing test in advanceRoute measures from.
            if (!openPath.isEmpty()) {
                explorer.route.clear();
                explorer.route.addAll(openPath);
                explorer.followingOpenExit = true;
                explorer.segmentX = mc.field_71439_g.field_70165_t;
                explorer.segmentZ = mc.field_71439_g.field_70161_v;
                explorer.status = "Following connected open route";
                return true;
            }
            // Fallback chain when no open path exists. The counter is incremented before the
            // modulo, so digging toward the saved exit is tried only on odd attempts (1, 3, ...);
            // the remaining options run when it is skipped or fails.
            boolean retrying = explorer.startChestPitReturn(mc, true);
            if (!retrying) retrying = ++explorer.exitRecoveryAttempts % 2 == 1 && explorer.digTowardSavedExit(mc);
            if (!retrying) retrying = explorer.startSavedReturn(mc, true, 128);
            if (!retrying) retrying = explorer.startRoomExitSearch(mc);
            if (!retrying) explorer.retryExitLater(mc);
            return true;
        }
        // Once chestPitNav is active it is advanced every tick in place of normal route following.
        if (explorer.chestPitNav.active()) { explorer.advanceChestPitReturn(mc); return true; }
        return false;
    }

    /**
     * Moves one tick along explorer.route and always returns true. The route must be non-empty on
     * entry because its head is read without a check; the trims below never remove the last entry.
     * Entries are x, y, z with an optional fourth flag: absent or 0 is plain, 2 marks a centering
     * waypoint.
     */
    public boolean advanceRoute(Minecraft mc, Explorer explorer) {
        // Shortcut trim, only while walking plainly with three or more entries and field_70122_E
        // true. Scanning from index min(size-1, 8) down to 2, the first plain entry one block away
        // at the same Y becomes the new head; a diagonal one also needs both corner cells to pass
        // ExplorerTerrain.safe.
        if (!explorer.digging && !explorer.returning && !explorer.roomExitCrossing && !explorer.roomEntryCrossing
                && explorer.route.size() >= 3 && mc.field_71439_g.field_70122_E) {
            final int currentX = (int) Math.floor(mc.field_71439_g.field_70165_t);
            final int currentY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
            final int currentZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
            for (int i = Math.min(explorer.route.size() - 1, 8); i >= 2; i--) {
                final int[] candidate = explorer.route.get(i);
                final int stepX = Math.abs(candidate[0] - currentX);
                final int stepZ = Math.abs(candidate[2] - currentZ);
                if ((candidate.length <= 3 || candidate[3] == 0) && candidate[1] == currentY
                        && stepX <= 1 && stepZ <= 1 && stepX + stepZ != 0
                        && ExplorerTerrain.safe(mc.field_71441_e, candidate[0], currentY, candidate[2])
                        && (stepX != 1 || stepZ != 1 || (ExplorerTerrain.safe(mc.field_71441_e, candidate[0], currentY, currentZ)
                        && ExplorerTerrain.safe(mc.field_71441_e, currentX, currentY, candidate[2])))) {
                    boolean specialBefore = false;
                    // A flagged entry before the candidate blocks the trim, so special waypoints
                    // are never skipped, and the scan moves on to a nearer index; e.g. size 10
                    // with index 5 adjacent and no flags drops entries 0 to 4.
                    for (int j = 0; j < i; j++) if (explorer.route.get(j).length > 3 && explorer.route.get(j)[3] != 0) specialBefore = true;
                    if (!specialBefore) { explorer.route.subList(0, i).clear(); break; }
                }
            }
        }
        // Corner cut: when the second entry is a diagonal neighbour at the current Y and both
        // corner cells and the target pass safe, the head is dropped so the step goes straight
        // there. Unlike the trim above, this also runs while returning.
        if (!explorer.digging && !explorer.roomExitCrossing && !explorer.roomEntryCrossing && explorer.route.size() >= 2) {
            final int[] first = explorer.route.get(0);
            final int[] second = explorer.route.get(1);
            final int currentX = (int) Math.floor(mc.field_71439_g.field_70165_t);
            final int currentY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
            final int currentZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
            if ((first.length < 4 || first[3] == 0) && (second.length < 4 || second[3] == 0)
                    && first[1] == currentY && second[1] == currentY
                    && Math.abs(second[0] - currentX) == 1 && Math.abs(second[2] - currentZ) == 1
                    && ExplorerTerrain.safe(mc.field_71441_e, second[0], currentY, currentZ)
                    && ExplorerTerrain.safe(mc.field_71441_e, currentX, currentY, second[2])
                    && ExplorerTerrain.safe(mc.field_71441_e, second[0], currentY, second[2])) {
                explorer.route.remove(0);
            }
        }

        int[] next = explorer.route.get(0);
        final int currentX = (int) Math.floor(mc.field_71439_g.field_70165_t);
        final int currentY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        final int currentZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
        // While returning through a room exit within one block of the next waypoint in X plus Z, a
        // successful obstruction clear takes the tick.
        if (explorer.returning && explorer.roomExitCrossing && mc.field_71439_g.field_70122_E
                && Math.abs(next[0] - currentX) + Math.abs(next[2] - currentZ) <= 1
                && explorer.clearRoomExitObstruction(mc, next, currentX, currentY, currentZ)) {
            return true;
        }
        // Access points are recorded on every tick with field_70122_E true while heading to a
        // target, and again each time a waypoint is reached.
        if (!explorer.returning && explorer.trail.target != null && mc.field_71439_g.field_70122_E) {
            explorer.recordAccessPoint(currentX, currentY, currentZ);
        }
        // While digging beside the next waypoint, the blocks at currentY and currentY + 1 in its
        // column are checked bottom first, and the first one FoliagePolicy allows is mined,
        // passing along the waypoint's Y.
        if (explorer.digging && mc.field_71439_g.field_70122_E
                && Math.abs(next[0] - currentX) + Math.abs(next[2] - currentZ) <= 1) {
            for (int by = currentY; by <= currentY + 1; by++) {
                final Block foliage = mc.field_71441_e.func_147439_a(next[0], by, next[2]);
                if (foliage != Blocks.field_150431_aC && FoliagePolicy.canClear(ExplorerTerrain.isFoliage(foliage),
                        mc.field_71441_e.func_147438_o(next[0], by, next[2]) != null,
                        foliage.func_149712_f(mc.field_71441_e, next[0], by, next[2]), next[0], by, next[2],
                        currentX, currentY, currentZ, next[0], next[2], foliage == Blocks.field_150431_aC)) {
                    explorer.minePlannedBlock(mc, next[0], by, next[2], next[1]);
                    return true;
                }
            }
        }
        // A diagonal step at the same Y needs both corner cells to pass safe; if either fails, the
        // current route is abandoned instead of being followed.
        final boolean diagonal = next[0] != currentX && next[2] != currentZ && next[1] == currentY;
        if (diagonal && (!ExplorerTerrain.safe(mc.field_71441_e, next[0], currentY, currentZ)
                || !ExplorerTerrain.safe(mc.field_71441_e, currentX, currentY, next[2]))) {
            // Returning: reroute the saved return, then dig toward the saved exit, otherwise retry
            // later.
            if (explorer.returning) {
                if (explorer.rerouteSavedReturn(mc, 1) || explorer.digTowardSavedExit(mc)) return true;
                explorer.retryExitLater(mc); return true;
            }
            // Walking replans from here; digging stops instead.
            if (!explorer.digging) explorer.plan(mc); else explorer.stop(mc, "Diagonal clearance changed");
            return true;
        }
        // The waypoint is followed only when it passes safe and its Y is within 1 of currentY, or
        // 2 when func_70090_H is true; otherwise control falls to the handling after this block.
        if (ExplorerTerrain.safe(mc.field_71441_e, next[0], next[1], next[2])
                && Math.abs(currentY - next[1]) <= (mc.field_71439_g.func_70090_H() ? 2 : 1)) {
            double dx = next[0] + 0.5 - mc.field_71439_g.field_70165_t;
            double dz = next[2] + 0.5 - mc.field_71439_g.field_70161_v;
            double dist = Math.sqrt(dx * dx + dz * dz);
            boolean centeringWaypoint = next.length > 3 && next[3] == 2;
            // Centering waypoints must be reached by distance. Others also complete once the
            // entity has passed the waypoint along the segment from segmentX/segmentZ, which
            // catches overshoot.
            boolean crossedWaypoint = !centeringWaypoint && currentY == next[1] && NavigationSteering.passed(
                    mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70161_v, explorer.segmentX, explorer.segmentZ,
                    next[0] + 0.5, next[2] + 0.5);
            // While digging, waypoints complete only with field_70122_E true, so a step in mid-air
            // does not count.
            if ((!explorer.digging || mc.field_71439_g.field_70122_E) && (crossedWaypoint
                    || NavigationSteering.reached(dist, currentY, next[1], mc.field_71439_g.func_70090_H(),
                    explorer.route.size() > 1))) {
                // The reached waypoint's centre becomes the start of the next segment for the next
                // crossing test.
                explorer.segmentX = next[0] + 0.5;
                explorer.segmentZ = next[2] + 0.5;
                if (!explorer.returning && explorer.trail.target != null) {
                    explorer.recordAccessPoint(currentX, currentY, currentZ);
                }
                explorer.route.remove(0);
                if (explorer.roomExitCrossing) explorer.roomExitJumpRetries = 0;
                // The same func_72937_j test used at the start of handleReturnAndExitRecovery ends
                // the return as soon as a waypoint is reached outside the room.
                if (explorer.returning && !explorer.insideDungeonRoom(mc) && mc.field_71441_e.func_72937_j(currentX, currentY, currentZ)) {
                    explorer.continueProgressiveSearch(mc, true);
                    return true;
                }
                // Hands off from walking to excavation. approachAnchor is compared by reference,
                // so only that exact array in the route triggers it, not an entry with equal
                // coordinates; field_71071_by.field_70461_c is stored in savedSlot before digging
                // starts.
                if (!explorer.returning && !explorer.digging
                        && explorer.approachReady && explorer.approachPlan != null && explorer.approachAnchor == next
                        && !explorer.approachPlan.path.isEmpty()) {
                    explorer.route.clear();
                    explorer.excavationRoute.clear();
                    explorer.excavationRoute.addAll(explorer.approachPlan.path);
                    explorer.approachPlan = null;
                    explorer.approachAnchor = null;
                    explorer.approachReady = false;
                    explorer.digging = true;
                    explorer.entranceSelected = true;
                    explorer.savedSlot = mc.field_71439_g.field_71071_by.field_70461_c;
                    explorer.status = "Following planned excavation from this checkpoint";
                    return true;
                }
                // A waypoint was reached, so stall tracking starts over.
                explorer.lastDistance = Double.MAX_VALUE;
                explorer.stalled = 0;
                explorer.stallRecoveries = 0;
                if (explorer.route.isEmpty()) {
                    // Arriving at the last waypoint on ground while walking scales field_70159_w
                    // and field_70179_y by 0.30, e.g. 0.2 becomes 0.06.
                    if (mc.field_71439_g.field_70122_E && !explorer.digging) { mc.field_71439_g.field_70159_w *= 0.30D; mc.field_71439_g.field_70179_y *= 0.30D; }
                    return true;
                }
                next = explorer.route.get(0);
                centeringWaypoint = next.length > 3 && next[3] == 2;
                // The new head gets the same check as before. While returning, a higher head first
                // tries a placed step, then rerouting, then digging; any other case stops.
                if (!ExplorerTerrain.safe(mc.field_71441_e, next[0], next[1], next[2])
                        || Math.abs(currentY - next[1]) > (mc.field_71439_g.func_70090_H() ? 2 : 1)) {
                    if (explorer.returning && next[1] > currentY && explorer.tryPlaceReturnStep(mc, next)) return true;
                    if (explorer.returning && explorer.rerouteSavedReturn(mc, 1)) return true;
                    if (explorer.returning && explorer.digTowardSavedExit(mc)) return true;
                    explorer.stop(mc, "Next route segment is no longer safe");
                    return true;
                }
                // Steering below aims at the new head within this same tick.
                dx = next[0] + 0.5 - mc.field_71439_g.field_70165_t;
                dz = next[2] + 0.5 - mc.field_71439_g.field_70161_v;
                dist = Math.sqrt(dx * dx + dz * dz);
            }

            // While digging, nearly centred (under 0.2) and with field_70122_E false, horizontal
            // motion is held at zero. The 41st consecutive such tick stops the run, and
            // settlingTicks resets on any other tick.
            if (explorer.digging && dist < 0.2D && !mc.field_71439_g.field_70122_E) {
                mc.field_71439_g.field_70159_w = 0.0D; mc.field_71439_g.field_70179_y = 0.0D;
                if (++explorer.settlingTicks > 40) explorer.stop(mc, "Stair landing did not complete");
                return true;
            }
            explorer.settlingTicks = 0;
            // Centering waypoints keep the current yaw, so desiredDelta is 0 and the alignment
            // pause below never fires for them.
            float desired = centeringWaypoint ? mc.field_71439_g.field_70177_z : NavigationSteering.heading(
                    mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70161_v, next[0] + 0.5, next[2] + 0.5,
                    mc.field_71439_g.field_70177_z);
            float desiredDelta = MathHelper.func_76142_g(desired - mc.field_71439_g.field_70177_z);
            // pitch is the staircase direction of the route from currentY. The camera tilt latches
            // only when the first route entry at a different Y lies within 1.8 blocks
            // horizontally.
            int pitch =
                    ExplorerGeometry.staircaseDirection(explorer.route, currentY);
            if (pitch != 0) {
                int[] transition = null;
                for (final int[] candidate : explorer.route) {
                    if (candidate[1] != currentY) {
                        transition = candidate;
                        break;
                    }
                }
                if (transition != null && Math.hypot(transition[0] + 0.5 - mc.field_71439_g.field_70165_t,
                        transition[2] + 0.5 - mc.field_71439_g.field_70161_v) <= 1.8D) {
                    // The landing point is recorded only when the latch starts, so an ongoing tilt
                    // keeps its anchor until Y changes.
                    if (explorer.cameraPitchDirection == 0) {
                        explorer.pitchLastY = currentY;
                        explorer.pitchLandingX = mc.field_71439_g.field_70165_t;
                        explorer.pitchLandingZ = mc.field_71439_g.field_70161_v;
                    }
                    explorer.cameraPitchDirection = pitch;
                }
            }
            // Each change of block Y moves the landing anchor to the current position.
            if (explorer.cameraPitchDirection != 0 && currentY != explorer.pitchLastY) {
                explorer.pitchLastY = currentY;
                explorer.pitchLandingX = mc.field_71439_g.field_70165_t;
                explorer.pitchLandingZ = mc.field_71439_g.field_70161_v;
            }
            // The tilt is released once the route is level, field_70122_E is true and the entity
            // is at least 1.0 from the last landing, so it lasts a little past the final step.
            if (explorer.cameraPitchDirection != 0 && pitch == 0 && mc.field_71439_g.field_70122_E
                    && Math.hypot(mc.field_71439_g.field_70165_t - explorer.pitchLandingX,
                    mc.field_71439_g.field_70161_v - explorer.pitchLandingZ) >= 1.0D) {
                explorer.cameraPitchDirection = 0;
            }
            // desiredPitch is 0 when func_70090_H is true or the target block is water; otherwise
            // it is -10 for a positive direction, 30 for a negative one, and 0 with no tilt.
            final boolean swimmingLook = mc.field_71439_g.func_70090_H() || mc.field_71441_e.func_147439_a(
                    next[0], next[1], next[2]).func_149688_o() == Material.field_151586_h;
            final float desiredPitch = swimmingLook ? 0.0F : explorer.cameraPitchDirection > 0 ? -10.0F
                    : explorer.cameraPitchDirection < 0 ? 30.0F : 0.0F;
            Float pathHeading = NavigationSteering.pathLookHeading(explorer.route,
                    mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70161_v);
            // The look follows pathLookHeading, while the turn check below uses the heading to the
            // head waypoint; there is no look when pathLookHeading is null.
            if (!centeringWaypoint && pathHeading != null) explorer.look(pathHeading, desiredPitch);
            explorer.status = centeringWaypoint ? "Centering on supported ground"
                    : explorer.returning ? "Returning along saved access path" : "Following checked route";
            // A turn of more than 55 degrees pauses progress: stall tracking resets and
            // func_70031_b(false) is called, so turning is not counted as a stall.
            if (!centeringWaypoint && Math.abs(desiredDelta) > 55.0F) {
                explorer.stalled = 0;
                explorer.lastDistance = Double.MAX_VALUE;
                mc.field_71439_g.func_70031_b(false);
                explorer.status = "Aligning with route";
                return true;
            }
            // A stall is any tick where distance does not drop by more than 0.005; e.g. 1.000 then
            // 0.996 counts, because 0.996 is not below 0.995.
            if (dist >= explorer.lastDistance - 0.005D) explorer.stalled++; else explorer.stalled = 0;
            explorer.lastDistance = dist;
            // From the 8th to the 24th stalled tick with field_70122_E true, forward input is
            // forced. A hop is added when no walk surface is found, or when it is more than 0.55
            // and at most 1.001 above the bounding-box bottom: a floor 1.0 higher hops, a 0.5 rise
            // does not.
            if (explorer.stalled >= 8 && explorer.stalled <= 24 && mc.field_71439_g.field_70122_E && explorer.navigationInput != null) {
                final double targetFloor = ExplorerTerrain.walkSurfaceY(mc.field_71441_e, next[0], next[1], next[2]);
                final double verticalGap = targetFloor >= 0.0D ? targetFloor - mc.field_71439_g.field_70121_D.field_72338_b : next[1] - currentY;
                if (targetFloor < 0.0D || (verticalGap > 0.55D && verticalGap <= 1.001D)) explorer.navigationInput.hop = true;
                explorer.navigationInput.forward = 1.0F;
            }
            // From the 14th stalled tick, while walking with field_70122_E true, a sideways detour
            // is tried before the harder recovery after 40.
            if (explorer.stalled >= 14 && mc.field_71439_g.field_70122_E && !explorer.digging
                    && trySidewaysDetour(mc, explorer, currentX, currentY, currentZ, next, dx, dz)) return true;
            if (explorer.stalled > 40) {
                explorer.stalled = 0;
                explorer.lastDistance = Double.MAX_VALUE;
                // Exit-step jump: at most three tries, since 0, 1 and 2 pass the post-increment
                // check; roomExitJumpRetries resets when a waypoint is reached during a room exit
                // crossing.
                if (explorer.returning && explorer.roomExitCrossing && mc.field_71439_g.field_70122_E
                        && next[1] == currentY + 1 && dist < 1.8D && dist > 0.02D
                        && ExplorerTerrain.safe(mc.field_71441_e, next[0], next[1], next[2])
                        && explorer.roomExitJumpRetries++ < 3 && explorer.navigationInput != null) {
                    final double yaw = Math.toRadians(mc.field_71439_g.field_70177_z);
                    // Projects the world offset onto yaw-relative axes and divides by dist to get
                    // a unit input; e.g. yaw 0 gives forward = dz/dist and sideways = dx/dist.
                    explorer.navigationInput.forward = (float) ((-dx * Math.sin(yaw) + dz * Math.cos(yaw)) / dist);
                    explorer.navigationInput.sideways = (float) ((dx * Math.cos(yaw) + dz * Math.sin(yaw)) / dist);
                    explorer.navigationInput.hop = true;
                    explorer.status = "Climbing exit step";
                    return true;
                }
                // The stuck head is marked blocked so later walking searches avoid it.
                if (!explorer.route.isEmpty()) {
                    final int[] failed = explorer.route.get(0);
                    explorer.markBlockedWalkNode(failed[0], failed[1], failed[2]);
                }
                // Returning: in the reward pit a jump boost is used; otherwise reroute or dig
                // toward the saved exit, else retry later.
                if (explorer.returning) {
                    if (RewardChestGeometry.isRewardChestPit(mc)) {
                        explorer.routeFollower.boostChestPitJump();
                        explorer.status = "Jumping clear of the reward chests";
                        return true;
                    }
                    if (!explorer.rerouteSavedReturn(mc, 1) && !explorer.digTowardSavedExit(mc)) {
                        explorer.retryExitLater(mc);
                        return true;
                    }
                    explorer.status = "Recovering along the saved exit route";
                    return true;
                }
                if (!explorer.route.isEmpty()) {
                    final int[] failed = explorer.route.get(0);
                    explorer.markBlockedWalkNode(failed[0], failed[1], failed[2]);
                }
                // Up to five recoveries clear the search state and try an alternative suited to
                // the mode. After five, or when searching finds no next leg, or walking finds no
                // route and no dig entrance, the search rotates to another leg.
                if (++explorer.stallRecoveries <= 5) {
                    explorer.route.clear();
                    explorer.walkingSearch = null;
                    explorer.continuationSearch = null;
                    explorer.extendedFrom = null;
                    if (explorer.searching) {
                        if (explorer.nextSearchLeg(mc)) {
                            explorer.status = "Stalled checkpoint skipped; trying another exploration leg";
                            return true;
                        }
                    } else if (explorer.digging) {
                        explorer.excavationRoute.clear();
                        explorer.excavationSearch = null;
                        explorer.status = "Planning another route from the tunnel";
                        return true;
                    } else {
                        if (explorer.beginExistingAccessSearch(mc)) return true;
                        explorer.plan(mc);
                        // plan counts as successful if it filled the route or started an
                        // incremental walkingSearch.
                        if (!explorer.route.isEmpty() || explorer.walkingSearch != null) {
                            explorer.status = "Stalled checkpoint avoided; following alternate route";
                            return true;
                        }
                        if (LootGameSolverConfig.staircaseEnabled && !mc.field_71439_g.func_70090_H()
                                && explorer.selectDigEntrance(mc)) {
                            explorer.status = "Walking route blocked; checking a safe dig entrance";
                            return true;
                        }
                    }
                }
                explorer.rotateSearch(mc);
                explorer.nextSearchLeg(mc);
                return true;
            }

            // Normal tick: movement input is handed to routeFollower with the values computed
            // above.
            explorer.routeFollower.follow(mc, explorer.navigationInput, explorer.route, next, currentY, desiredDelta, dist,
                    dx, dz, centeringWaypoint, explorer.movingToPuzzleCenter, explorer.digging, explorer.returning);
            return true;
        }
        // Head waypoint unusable while returning: place a step if it is higher, then reroute, dig,
        // or retry later.
        if (explorer.returning) {
            if (next[1] > currentY && explorer.tryPlaceReturnStep(mc, next)) return true;
            if (explorer.rerouteSavedReturn(mc, 1)) return true;
            if (explorer.digTowardSavedExit(mc)) return true;
            explorer.retryExitLater(mc);
            return true;
        }
        // Horizontal motion is halted. A replan is tried only when not digging, with field_70122_E
        // true and the current cell passing safe; anything else stops the run.
        mc.field_71439_g.field_70159_w = 0.0D;
        mc.field_71439_g.field_70179_y = 0.0D;
        if (!explorer.digging && mc.field_71439_g.field_70122_E
                && ExplorerTerrain.safe(mc.field_71441_e, currentX, currentY, currentZ)) {
            explorer.plan(mc);
            if (!explorer.route.isEmpty() || explorer.walkingSearch != null) {
                explorer.lastDistance = Double.MAX_VALUE;
                explorer.stalled = 0;
                explorer.status = "Rerouted around obstruction";
                return true;
            }
        }
        explorer.stop(mc, "Route obstructed or unsafe");
        return true;
    }

    /**
     * Aims at the pit exit from RewardChestGeometry.exitDirection, passing the trail point found
     * by nearestIndex with 128, or null when none is found. Returns false only without
     * navigationInput, field_71439_g, field_71441_e or a direction.
     */
    public boolean jumpOutOfRewardPit(Minecraft mc, Explorer explorer) {
        if (explorer.navigationInput == null || mc.field_71439_g == null || mc.field_71441_e == null) return false;
        final int currentX = (int) Math.floor(mc.field_71439_g.field_70165_t);
        final int currentY = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        final int currentZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
        final int nearest = explorer.trail.points.nearestIndex(currentX, currentY, currentZ, 128);
        final int[] accessExit = nearest < 0 ? null : explorer.trail.points.pointAt(nearest);
        // best holds X and Z offsets from the current cell; the heading targets the centre of that
        // offset cell.
        final int[] best = RewardChestGeometry.exitDirection(mc.field_71441_e, currentX, currentY, currentZ, accessExit);
        if (best == null) return false;
        final float desired = NavigationSteering.heading(mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70161_v,
                currentX + best[0] + 0.5D, currentZ + best[1] + 0.5D, mc.field_71439_g.field_70177_z);
        final float delta = MathHelper.func_76142_g(desired - mc.field_71439_g.field_70177_z);
        explorer.look(desired, -10.0F);
        // Forward and hop are applied only within 35 degrees of the heading, so on earlier ticks
        // it only turns. escapingChestPit is set only then, which lets handleReturnAndExitRecovery
        // finish the escape after landing.
        if (Math.abs(delta) < 35.0F) {
            explorer.navigationInput.forward = 1.0F;
            explorer.navigationInput.hop = mc.field_71439_g.field_70122_E;
            explorer.escapingChestPit = true;
        }
        // Returns true even while only turning, and resets stall tracking so the turn is not
        // counted as a stall.
        explorer.stalled = 0;
        explorer.lastDistance = Double.MAX_VALUE;
        explorer.status = "Jumping clear of reward chests";
        return true;
    }

    /**
     * While func_70090_H is true, replaces the route with a single shore waypoint and pushes
     * forward with a hop; returns false otherwise, or when no shore lies within 24 blocks.
     */
    public boolean swimToNearestShore(Minecraft mc, Explorer explorer) {
        if (mc.field_71439_g == null || mc.field_71441_e == null) return false;
        if (!mc.field_71439_g.func_70090_H()) return false;

        int px = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int pz = (int) Math.floor(mc.field_71439_g.field_70161_v);

        int[] bestShore = null;
        double bestDistSq = Double.MAX_VALUE;

        // Search in an expanding square radius on the XZ plane
        for (int r = 1; r <= 24; r++) {
            // Ring r holds 8r cells, so radii 1 to 24 test at most 2400 columns; the first ring
            // with any shore ends the search and keeps its closest cell by squared XZ distance.
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only check the perimeter of the current square radius
                    if (Math.abs(dx) == r || Math.abs(dz) == r) {
                        int cx = px + dx;
                        int cz = pz + dz;
                        
                        // Height value at this XZ
                        int top = mc.field_71441_e.func_72976_f(cx, cz);
                        if (top <= 0) continue; // Void or out of bounds

                        int cy = top; // Standing level above the surface block
                        Block groundBlock = mc.field_71441_e.func_147439_a(cx, cy - 1, cz);
                        // A candidate needs func_149721_r on the block below the height value plus
                        // non-liquid material there and in the two cells above; if none is found,
                        // the route is left unchanged.
                        if (groundBlock.func_149721_r()) {
                            Block blockAbove = mc.field_71441_e.func_147439_a(cx, cy, cz);
                            Block blockAbove2 = mc.field_71441_e.func_147439_a(cx, cy + 1, cz);

                            // It must be solid ground, and the two blocks above it must be non-liquid 
                            // so the player can stand inside the walking node.
                            if (!groundBlock.func_149688_o().func_76224_d() && 
                                !blockAbove.func_149688_o().func_76224_d() && 
                                !blockAbove2.func_149688_o().func_76224_d()) {
                                
                                // Computed in int before widening; within 24 blocks the largest
                                // value is 2 x 24 x 24 = 1152.
                                double dSq = (cx - px) * (cx - px) + (cz - pz) * (cz - pz);
                                if (dSq < bestDistSq) {
                                    bestDistSq = dSq;
                                    bestShore = new int[]{cx, cy, cz};
                                }
                            }
                        }
                    }
                }
            }
            if (bestShore != null) {
                break; // Stop expanding radius once we find the nearest shore
            }
        }

        // The shore entry has only three values, which the flag checks in advanceRoute treat as a
        // plain waypoint.
        if (bestShore != null) {
            explorer.route.clear();
            explorer.route.add(bestShore);
            explorer.walking = true;
            explorer.status = "Swimming: Shore";
            if (explorer.navigationInput != null) {
                explorer.navigationInput.forward = 1.0F;
                explorer.navigationInput.hop = true;
            }
            return true;
        }

        return false;
    }

    /**
     * Used by advanceRoute after 14 stalled ticks. It tries cells one to three blocks sideways of
     * the current position, and on the first acceptable one blocks the stuck head and inserts the
     * detour cell ahead of it.
     */
    private boolean trySidewaysDetour(Minecraft mc, Explorer explorer, int px, int py, int pz, int[] waypoint, double dx, double dz) {
        if (explorer.route.isEmpty()) return false;

        // Determine ordered side offsets relative to the waypoint direction.
        int stepX = (int) Math.signum(waypoint[0] - px);
        int stepZ = (int) Math.signum(waypoint[2] - pz);
        // When the waypoint shares the current column, the larger of dx and dz picks the axis;
        // e.g. dx 0.3, dz -0.1 gives stepX 1.
        if (stepX == 0 && stepZ == 0) {
            if (Math.abs(dx) >= Math.abs(dz)) stepX = (dx > 0 ? 1 : -1);
            else stepZ = (dz > 0 ? 1 : -1);
        }

        int[][] sideDirs;
        // Axis moves try the two perpendiculars. A diagonal step tries its two components, then
        // the two crosswise diagonals: step (1,-1) gives (1,0), (0,-1), (1,1), (-1,-1).
        if (stepX != 0 && stepZ == 0) {
            // Moving along X, try perpendicular Z first, then reversed
            sideDirs = new int[][]{{0, 1}, {0, -1}};
        } else if (stepX == 0 && stepZ != 0) {
            // Moving along Z, try perpendicular X
            sideDirs = new int[][]{{1, 0}, {-1, 0}};
        } else {
            // Diagonal: try orthogonal components
            sideDirs = new int[][]{{stepX, 0}, {0, stepZ}, {stepX, -stepZ}, {-stepX, stepZ}};
        }

        // Try offsets from 1 to 3 blocks sideways
        for (int dist = 1; dist <= 3; dist++) {
            for (int[] side : sideDirs) {
                // Nearer offsets win, because every direction is tried at distance 1 before any at
                // distance 2.
                int sx = px + side[0] * dist;
                int sz = pz + side[1] * dist;

                // Check standing levels: py+1, py, py-1
                for (int dy = 1; dy >= -1; dy--) {
                    // Higher standing levels are preferred: py+1, then py, then py-1.
                    int sy = py + dy;

                    // Only consider standable positions
                    if (!ExplorerTerrain.safe(mc.field_71441_e, sx, sy, sz)) continue;
                    if (explorer.blockedWalkNodes.contains(ExplorerGeometry.supportKey(sx, sy, sz))) continue;

                    double surf = ExplorerTerrain.walkSurfaceY(mc.field_71441_e, sx, sy, sz);
                    if (surf < 0) continue;

                    // Rise is measured from the bounding-box bottom; a surface up to 1.001 above
                    // or 1.5 below passes.
                    double rise = surf - mc.field_71439_g.field_70121_D.field_72338_b;
                    if (rise > 1.001D || rise < -1.5D) continue;

                    // Mark current obstructed node blocked
                    int[] old = explorer.route.get(0);
                    explorer.markBlockedWalkNode(old[0], old[1], old[2]);

                    // Insert detour waypoint at route front
                    explorer.route.add(0, new int[]{sx, sy, sz, 0});
                    explorer.stalled = 0;
                    explorer.lastDistance = Double.MAX_VALUE;
                    explorer.status = "Detouring sideways around obstruction";
                    return true;
                }
            }
        }
        return false;
    }
}
