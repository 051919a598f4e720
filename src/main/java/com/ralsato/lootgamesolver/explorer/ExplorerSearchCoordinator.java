/*
 * Runs an outward-expanding structure search and recovers when a route fails, keeping all of its
 * state in the shared Explorer. ensureOrigin fixes an exploration origin once. rotateSearch and
 * continueProgressiveSearch then use findOutwardYaw to pick a heading and build a
 * ProgressiveSearch from the current position. nextSearchGoal and nextSearchLeg take samples from
 * that search and turn them into either a Baritone horizontal goal or a walk checkpoint of at most
 * 64 blocks. retryCurrentRoute, retryExitLater and queueRouteRetry choose the next fallback after
 * a failure, and markBlockedWalkNode keeps the blocked-node set at no more than 128 entries.
 */
package com.ralsato.lootgamesolver.explorer;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.structure.ExplorerStructureDiscovery;
import com.ralsato.lootgamesolver.explorer.structure.ProgressiveSearch;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntity;

/** Coordinates the expanding structure search. */
public class ExplorerSearchCoordinator {
    public void ensureOrigin(Minecraft mc, Explorer explorer) {
        // Integer.MIN_VALUE in explorationOriginX marks an origin that is not yet set. The origin
        // is written only once, so later legs keep measuring "outward" from the first recorded
        // spot. Z is written together with X and is never tested on its own.
        if (explorer.explorationOriginX == Integer.MIN_VALUE && mc != null && mc.field_71439_g != null) {
            explorer.explorationOriginX = (int) Math.floor(mc.field_71439_g.field_70165_t);
            explorer.explorationOriginZ = (int) Math.floor(mc.field_71439_g.field_70161_v);
        }
    }

    public static boolean isExplored(Minecraft mc, Explorer explorer, int x, int z) {
        if (explorer == null) return false;
        return isExplored(explorer.sessionVisitedChunks, explorer.baritoneNavigation, x, z);
    }

    public static boolean isExplored(Set<Long> visited, BaritoneNavigationBridge navigation, int x, int z) {
        // The arithmetic shift floors toward negative infinity, so x=15 maps to chunk 0, x=16 to
        // chunk 1, and x=-1 to chunk -1 rather than 0.
        int cx = x >> 4, cz = z >> 4;
        long key = Explorer.chunkKey(cx, cz);
        if (visited != null && visited.contains(key)) return true;
        // A position counts as explored if its chunk was visited this session or the navigation
        // bridge reports it cached. If neither set is available, the answer is false.
        if (navigation != null && navigation.isCached(x, z)) return true;
        return false;
    }

    /** Chooses the best-scoring outward direction near the base yaw. */
    public float findOutwardYaw(Minecraft mc, Explorer explorer, float baseYaw, float currentYaw) {
        if (mc == null || mc.field_71439_g == null || explorer == null) return baseYaw;
        int px = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
        return findOutwardYaw(explorer, px, pz, baseYaw, currentYaw);
    }

    /**
     * Unpacks the Explorer's origin, visited chunks and navigation bridge into the pure overload
     * below, so the scoring can also be called without a Minecraft instance.
     */
    public float findOutwardYaw(Explorer explorer, int px, int pz, float baseYaw, float currentYaw) {
        if (explorer == null) return baseYaw;
        return findOutwardYaw(explorer.explorationOriginX, explorer.explorationOriginZ, explorer.sessionVisitedChunks,
                explorer.baritoneNavigation, px, pz, baseYaw, currentYaw);
    }

    public float findOutwardYaw(int originX, int originZ, Set<Long> visited, BaritoneNavigationBridge navigation, int px, int pz, float baseYaw, float currentYaw) {
        // Without an origin, the offsets are zero, origDist is 0, and the backward-direction
        // filter below never runs.
        boolean hasOrigin = originX != Integer.MIN_VALUE;
        double origDx = hasOrigin ? px - originX : 0, origDz = hasOrigin ? pz - originZ : 0;
        double origDist = Math.hypot(origDx, origDz);
        // Candidates are tried nearest-first, alternating sides. When scores tie, the first one
        // wins because the comparison is strict.
        float[] offsets = {0.0f, 25.0f, -25.0f, 45.0f, -45.0f, 65.0f, -65.0f, 85.0f, -85.0f};
        float bestYaw = baseYaw; double bestScore = Double.NEGATIVE_INFINITY;
        for (float offset : offsets) {
            float yaw = normalizeYaw(baseYaw + offset);
            // Once more than 24 blocks from the origin, any candidate whose unit direction has a
            // negative dot product with the origin-to-position vector is skipped, so the search
            // does not head back toward where it started. If every candidate is skipped, baseYaw
            // is returned unchanged.
            if (hasOrigin && origDist > 24.0) {
                double rad = Math.toRadians(yaw);
                // Yaw 0 points along +Z and yaw 90 along -X. For example, yaw 90 from (0,0) gives
                // lookahead points (-128,0) and (-256,0).
                double dirX = -Math.sin(rad), dirZ = Math.cos(rad);
                double dot = dirX * (origDx / origDist) + dirZ * (origDz / origDist);
                if (dot < 0.0) continue;
            }
            // Look ahead at 128 and 256 blocks.
            double rad = Math.toRadians(yaw);
            double dirX = -Math.sin(rad), dirZ = Math.cos(rad);
            int t1X = px + (int)Math.round(dirX * 128), t1Z = pz + (int)Math.round(dirZ * 128);
            int t2X = px + (int)Math.round(dirX * 256), t2Z = pz + (int)Math.round(dirZ * 256);
            boolean t1Explored = isExplored(visited, navigation, t1X, t1Z), t2Explored = isExplored(visited, navigation, t2X, t2Z);
            double score = 0.0;
            // Each unexplored lookahead adds 1000, so the number of unexplored points dominates
            // the score. The turn penalty is at most 170, at offset 85.
            if (!t1Explored) score += 1000.0; if (!t2Explored) score += 1000.0;
            // Penalize large turns and repeating the current heading.
            score -= Math.abs(offset) * 2.0;
            // Example: two unexplored points at offset 25 score 2000-50 = 1950. If that yaw is
            // also within 15 degrees of currentYaw, it drops to 1850.
            if (Math.abs(normalizeYaw(yaw - currentYaw)) < 15.0f) score -= 100.0;
            if (score > bestScore) {
                bestScore = score; bestYaw = yaw;
                // Accept a near-straight candidate whose lookaheads are both unexplored.
                if (!t1Explored && !t2Explored && Math.abs(offset) <= 25.0f) return bestYaw;
            }
        }
        return bestYaw;
    }

    private static float normalizeYaw(float yaw) {
        // Java's % keeps the sign of the dividend, which is why both corrections follow. For
        // example, 400 becomes 40, 190 becomes -170, and -200 becomes 160.
        yaw %= 360.0f;
        if (yaw > 180.0f) yaw -= 360.0f;
        if (yaw < -180.0f) yaw += 360.0f;
        return yaw;
    }

    /** Creates a new search leg from the player's position. This never clears sessionVisitedChunks. */
    public void rotateSearch(Minecraft mc, Explorer explorer) {
        // Returns without creating a search when there is no Minecraft instance or field_71439_g
        // is missing, so explorer.search can remain null.
        if (mc == null || mc.field_71439_g == null) return;
        ensureOrigin(mc, explorer);
        int px = (int) Math.floor(mc.field_71439_g.field_70165_t), pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
        // Aim outward from the exploration origin once far enough from it.
        double dx = px - explorer.explorationOriginX, dz = pz - explorer.explorationOriginZ;
        // atan2(-dx, dz) uses the same yaw convention as findOutwardYaw's direction vector, so it
        // points directly away from the origin. For example, dx=-100, dz=0 gives 90 degrees, which
        // is direction (-1,0). Within 16 blocks, there is no reliable outward direction, so the
        // previous searchYaw is reused, or field_70177_z when searchYaw is 0.
        float baseYaw = Math.hypot(dx, dz) > 16.0 ? (float)Math.toDegrees(Math.atan2(-dx, dz))
                : (explorer.searchYaw != 0.0F ? explorer.searchYaw : mc.field_71439_g.field_70177_z);
        // The old searchYaw is passed as currentYaw, so the new leg is penalised for repeating the
        // previous heading.
        explorer.searchYaw = findOutwardYaw(mc, explorer, baseYaw, explorer.searchYaw);
        explorer.search = new ProgressiveSearch(px, pz, explorer.searchYaw, 0, 128);
    }

    /** Starts Baritone toward the next search sample, falling back to a planned leg. */
    public boolean nextSearchGoal(Minecraft mc, Explorer explorer) {
        // A search whose samples are exhausted is rotated once. If a goal still cannot be
        // obtained, or Baritone does not report STARTED, control falls to nextSearchLeg, which
        // always returns true, so this method also always returns true.
        if (explorer.search == null) rotateSearch(mc, explorer);
        int[] goal = explorer.search.next();
        // Rotate once if the current search is exhausted.
        if (goal == null) {
            rotateSearch(mc, explorer);
            goal = explorer.search.next();
        }
        if (goal != null) {
            BaritoneNavigationBridge.Start started = explorer.baritoneNavigation.startHorizontal(goal[0], goal[1]);
            if (started == BaritoneNavigationBridge.Start.STARTED) {
                // This records the Baritone goal and resets its tick counter, so
                // baritoneCoordinator can track this search move from the start.
                explorer.baritoneCoordinator.searchX = goal[0]; explorer.baritoneCoordinator.searchZ = goal[1];
                explorer.baritoneCoordinator.searchTicks = 0;
                explorer.baritoneCoordinator.searchHandoff = false; explorer.baritoneCoordinator.searchMove = true;
                explorer.searching = true; explorer.walking = true;
                explorer.status = "Exploring for structures";
                return true;
            }
        }
        return nextSearchLeg(mc, explorer);
    }

    public void scan(Minecraft mc, Explorer explorer) {
        // Clearing first means an unloaded world or a missing field_71439_g leaves both fields
        // null instead of keeping a stale target.
        explorer.target = null;
        explorer.knownStructure = null;
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;
        explorer.target = ExplorerStructureDiscovery.find(mc, explorer.savedFinder, explorer.solvedStructures, explorer.blockedStructures, Explorer.worldIdentity(mc));
        // knownStructure copies the target's three position fields into a separate array, so it
        // survives later changes to target. The waypoint label height is computed from the same
        // target.
        if (explorer.target != null) { explorer.knownStructure = new int[]{explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e}; explorer.waypointLabelY = ExplorerStructureDiscovery.labelHeight(mc, explorer.target); }
    }

    public boolean nextSearchLeg(Minecraft mc, Explorer explorer) {
        // Makes up to 16 attempts. Each attempt consumes a search sample and may rotate the
        // search, so one failed call can advance through several legs.
        for (int attempt = 0; attempt < 16; attempt++) {
            if (explorer.search == null) {
                rotateSearch(mc, explorer);
            }
            int[] goal = explorer.search.next();
            if (goal == null) {
                rotateSearch(mc, explorer);
                goal = explorer.search.next();
            }
            if (goal == null) {
                continue;
            }
            int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
            int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
            int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
            double dx = goal[0] - x;
            double dz = goal[1] - z;
            double length = Math.sqrt(dx * dx + dz * dz);
            // Samples closer than 4 blocks are skipped because they would produce an almost
            // zero-length checkpoint and a degenerate direction.
            if (length < 4.0) {
                continue;
            }
            explorer.searchGoalX = goal[0];
            explorer.searchGoalZ = goal[1];
            // Cap each leg at 64 blocks; the next checkpoint is chosen from the
            // new position.
            double step = Math.min(64.0, length);
            // A bare TileEntity serves only to carry the checkpoint coordinates into plan(), which
            // reads them from explorer.target. The height is the current field_72338_b floor.
            explorer.target = new TileEntity();
            explorer.target.field_145851_c = x + (int)Math.round(dx / length * step);
            explorer.target.field_145848_d = y;
            explorer.target.field_145849_e = z + (int)Math.round(dz / length * step);
            // Only plan toward checkpoints whose terrain is already loaded.
            if (!mc.field_71441_e.func_72899_e(explorer.target.field_145851_c, y, explorer.target.field_145849_e))
                continue;
            explorer.plan(mc);
            explorer.searching = true;
            explorer.digging = false;
            explorer.walking = true;
            explorer.stalled = 0;
            explorer.lastDistance = Double.MAX_VALUE;
            // An empty route with no walkingSearch means plan() produced no path yet. The status
            // reflects that the direction is still being checked.
            explorer.status = explorer.route.isEmpty() && explorer.walkingSearch == null ? "Checking safe direction" : "Exploring outward";
            return true;
        }
        // After 16 unusable samples, the method still reports success and keeps walking, so the
        // caller retries on a later tick instead of treating the search as failed.
        explorer.searching = true;
        explorer.walking = true;
        explorer.status = "Waiting for loaded terrain";
        return true;
    }

    /** Clears all discovery/return state and continues the expanding search
     * from wherever solving ended. Visited chunks are retained. */
    public void continueProgressiveSearch(Minecraft mc, Explorer explorer, boolean solved) {
        // Resets every discovery, approach, room-entry, room-exit, digging and return field so no
        // leftover plan from the previous structure can take control. It leaves explorationOrigin
        // and sessionVisitedChunks untouched, so the search keeps expanding from the same origin.
        explorer.snowRecoveryTarget = null;
        explorer.removePersistedTrail();
        explorer.route.clear(); explorer.walkingSearch = null; explorer.continuationSearch = null;
        explorer.extendedFrom = null; explorer.excavationSearch = null;
        explorer.excavationRoute.clear();
        explorer.approachPlan = null; explorer.approachAnchor = null;
        explorer.approachReady = false; explorer.clearChestPitSearch();
        explorer.roomExitCandidates = null; explorer.activeRoomExit = null;
        explorer.roomExitPlanning = false; explorer.roomExitNeedsResume = false;
        explorer.roomExitCrossing = false; explorer.exitRecoveryTicks = 0;
        explorer.openExitSearch = null; explorer.followingOpenExit = false;
        explorer.blockedWalkNodes.clear();
        explorer.digging = false; explorer.returnDigging = false; explorer.trail.excavating = false;
        explorer.entranceSelected = false; explorer.seekingDryEntrance = false;
        explorer.returnAvailable = false; explorer.stalled = 0; explorer.stallRecoveries = 0;
        explorer.lastDistance = Double.MAX_VALUE; explorer.target = null;
        explorer.knownStructure = null; explorer.trail.points.clear(); explorer.trail.target = null;
        explorer.returning = false; explorer.resumeSearchAfterReturn = false;
        explorer.returnJoinSearch = null; explorer.returnTrailRoute = null;
        explorer.roomEntryCandidates = null; explorer.activeRoomEntry = null;
        explorer.roomEntryPlanning = false; explorer.roomEntryCrossing = false; explorer.roomEntrySearchNeedsResume = false;
        explorer.walkingSearchNeedsResume = false; explorer.rejoiningSavedTrail = false;

        ensureOrigin(mc, explorer);
        int px = (int) Math.floor(mc.field_71439_g.field_70165_t), pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
        double dx = px - explorer.explorationOriginX, dz = pz - explorer.explorationOriginZ;
        // Unlike rotateSearch, the near-origin fallback uses the current field_70177_z rather than
        // the stored searchYaw. That same value is passed as currentYaw.
        float baseYaw = Math.hypot(dx, dz) > 16.0
                ? (float)Math.toDegrees(Math.atan2(-dx, dz)) : mc.field_71439_g.field_70177_z;
        explorer.searchYaw = findOutwardYaw(mc, explorer, baseYaw, mc.field_71439_g.field_70177_z);
        explorer.search = new ProgressiveSearch(px, pz, explorer.searchYaw, 0, 128);
        int[] goal = explorer.search.next();
        if (goal != null) {
            BaritoneNavigationBridge.Start started = explorer.baritoneNavigation.startHorizontal(goal[0], goal[1]);
            if (started == BaritoneNavigationBridge.Start.STARTED) {
                explorer.baritoneCoordinator.searchX = goal[0]; explorer.baritoneCoordinator.searchZ = goal[1];
                explorer.baritoneCoordinator.searchTicks = 0;
                explorer.baritoneCoordinator.searchHandoff = false; explorer.baritoneCoordinator.searchMove = true;
                explorer.searching = true; explorer.walking = true;
                explorer.status = solved ? "Puzzle solved; searching for the next structure" : "Searching for structures";
                return;
            }
            // Any result other than STARTED or ABSENT stops walking and waits. Only ABSENT, or a
            // missing goal, falls back to the manual search legs.
            if (started != BaritoneNavigationBridge.Start.ABSENT) {
                explorer.walking = false; explorer.status = "Baritone navigation unavailable or busy"; return;
            }
        }
        // The fallback leg takes a fresh sample from the search; the goal read above is not
        // reused.
        explorer.walking = nextSearchLeg(mc, explorer);
        explorer.status = solved ? "Puzzle solved; searching for the next structure" : "Searching for structures";
    }

    public void retryExitLater(Minecraft mc, Explorer explorer) {
        // If the return was interrupted by digging, the target saved before digging is restored,
        // so the return resumes toward the original destination.
        if (explorer.returnDigging && explorer.returnOriginalTarget != null) {
            explorer.target = explorer.returnOriginalTarget;
        }
        explorer.returnOriginalTarget = null;
        explorer.returnDigging = false; explorer.digging = false;
        explorer.returning = true; explorer.walking = true;
        explorer.searching = false; explorer.route.clear();
        explorer.returnJoinSearch = null; explorer.returnTrailRoute = null;
        explorer.roomExitCandidates = null; explorer.roomExitPlanning = false; explorer.roomExitCrossing = false;
        explorer.excavationSearch = null;
        // exitRecoveryTicks is set to 40 here, while continueProgressiveSearch sets it to 0.
        explorer.excavationRoute.clear(); explorer.exitRecoveryTicks = 40;
        explorer.openExitSearch = null; explorer.followingOpenExit = false;
        if (mc.field_71442_b != null) {
            mc.field_71442_b.func_78767_c();
        }
        // Prefer the Baritone staircase exit when staircases are enabled.
        if (LootGameSolverConfig.staircaseEnabled && explorer.baritoneCoordinator.beginSurfaceExit(mc, explorer)) {
            explorer.returning = false;
            return;
        }
        explorer.status = "Exit blocked; retrying saved tunnel and safe alternatives";
    }

    /** Retries the current route immediately, trying the available alternatives in turn. */
    public void retryCurrentRoute(Minecraft mc, Explorer explorer, String reason) {
        // The retry countdown is cleared at the start. It is set again only at the end, when every
        // immediate alternative has failed.
        explorer.routeRetryTicks = 0;
        explorer.route.clear(); explorer.walkingSearch = null; explorer.continuationSearch = null; explorer.extendedFrom = null;
        if (explorer.returning) {
            // While returning, the order is: chest-pit return, then saved return (with 128
            // passed), then a room-exit search, and finally the delayed retryExitLater. The first
            // method that reports success ends the retry.
            if (explorer.startChestPitReturn(mc, true)) {
                return;
            }
            if (explorer.startSavedReturn(mc, true, 128)) {
                return;
            }
            if (explorer.startRoomExitSearch(mc)) {
                return;
            }
            retryExitLater(mc, explorer);
            return;
        }
        if (explorer.movingToPuzzleCenter) {
            // The first three failures re-run reachPuzzleCenter. On the fourth, the counter resets
            // to 0 and the explorer stops.
            if (++explorer.approachAttempts <= 3) {
                explorer.reachPuzzleCenter(mc);
            } else {
                explorer.approachAttempts = 0;
                // knownStructure is cloned before stop and restored after it, so the room
                // coordinates survive whatever stop resets.
                int[] room = explorer.knownStructure == null ? null : explorer.knownStructure.clone();
                explorer.stop(mc, "Puzzle approach failed; room work held");
                explorer.knownStructure = room;
            }
            return;
        }
        if (explorer.digging) {
            // The old excavation plan and mining aim are discarded before stairStep, so a new
            // tunnel is planned from the current position rather than from stale progress.
            explorer.excavationRoute.clear(); explorer.excavationSearch = null;
            explorer.miningAim.reset();
            if (LootGameSolverConfig.staircaseEnabled && explorer.stairStep(mc)) {
                explorer.status = "Replanning tunnel from current position";
                return;
            }
            // Give up the dig and fall through to the other options.
            explorer.digging = false; explorer.entranceSelected = false;
        }
        // While searching, nextSearchLeg always returns true, so a searching explorer never
        // reaches the structure-route options below.
        if (explorer.searching && nextSearchLeg(mc, explorer)) {
            explorer.status = "Trying another exploration direction";
            return;
        }
        if (explorer.target != null && !explorer.target.func_145837_r()) {
            // Horizontal distance only. Within 6 blocks of the target and outside the dungeon
            // room, entrance-specific options are tried first.
            boolean nearEntrance = Math.hypot(mc.field_71439_g.field_70165_t - explorer.target.field_145851_c,
                    mc.field_71439_g.field_70161_v - explorer.target.field_145849_e) <= 6.0;
            if (nearEntrance && !explorer.insideDungeonRoom(mc)) {
                // Near the entrance, prefer a clear entry before digging.
                if (explorer.startRoomEntrySearch(mc)) {
                    explorer.status = "Finding a clear structure entrance"; return;
                }
                if (LootGameSolverConfig.staircaseEnabled && explorer.beginDiggingAtCurrentPosition(mc)) return;
            }
            if (explorer.beginExistingAccessSearch(mc)) {
                explorer.status = "Checking a different existing path";
                return;
            }
            // plan() signals success by filling route or setting walkingSearch, which is why both
            // are checked.
            explorer.plan(mc);
            if (!explorer.route.isEmpty() || explorer.walkingSearch != null) {
                explorer.status = "Following a newly checked route";
                return;
            }
            if (LootGameSolverConfig.staircaseEnabled && explorer.selectDigEntrance(mc)) {
                explorer.status = "Checking another safe approach";
                return;
            }
        }
        // A missing target, or one for which func_145837_r returns true, triggers a new scan. A
        // found structure then tries a saved or existing access path before fresh planning.
        if (explorer.target == null || explorer.target.func_145837_r()) {
            scan(mc, explorer);
            if (explorer.target != null) {
                explorer.beginAccessTrail(mc);
                if (explorer.reuseSavedAccessPath(mc)
                        || explorer.beginExistingAccessSearch(mc)) {
                    explorer.status = "Resuming access to the nearest structure";
                    return;
                }
                explorer.plan(mc);
                if (!explorer.route.isEmpty() || explorer.walkingSearch != null) {
                    explorer.status = "Following route to the nearest structure";
                    return;
                }
            }
        }
        // No structure route available; keep expanding the search.
        if (nextSearchLeg(mc, explorer)) {
            explorer.status = "Trying another exploration direction";
            return;
        }
        explorer.routeRetryStatus = reason;
        explorer.routeRetryTicks = 8;
        explorer.walking = true;
        explorer.status = "Waiting for a safe route, then retrying";
    }

    public void queueRouteRetry(Minecraft mc, Explorer explorer, String message) {
        if (mc.field_71439_g == null) return;
        // Block the first node of the failed route.
        if (!explorer.route.isEmpty()) {
            int[] failed = explorer.route.get(0);
            markBlockedWalkNode(explorer, failed[0], failed[1], failed[2]);
        }
        if (explorer.navigationInput != null) {
            explorer.navigationInput.forward = 0.0F;
            explorer.navigationInput.sideways = 0.0F;
            explorer.navigationInput.hop = false;
        }
        // Movement input, field_71439_g's func_70031_b flag and field_71442_b are reset so no
        // motion carries over while the retry is pending.
        mc.field_71439_g.func_70031_b(false);
        if (mc.field_71442_b != null) mc.field_71442_b.func_78767_c();
        explorer.miningAim.reset();
        explorer.stalled = 0;
        explorer.lastDistance = Double.MAX_VALUE;
        boolean nearEntrance = !explorer.returning && explorer.target != null
                && !explorer.target.func_145837_r()
                && Math.hypot(mc.field_71439_g.field_70165_t - explorer.target.field_145851_c,
                mc.field_71439_g.field_70161_v - explorer.target.field_145849_e) <= 6.0;
        // Near the entrance, the node blocked above is removed again, because there the failed
        // step may be the only way in.
        if (nearEntrance && !explorer.route.isEmpty()) {
            int[] failed = explorer.route.get(0);
            long failedKey = ExplorerGeometry.supportKey(failed[0], failed[1], failed[2]);
            explorer.blockedWalkNodes.remove(failedKey);
        }
        // Math.max never shortens a retry that is already pending. For example, an existing 8
        // stays 8, while 0 becomes 2 near the entrance or 6 elsewhere.
        explorer.routeRetryTicks = Math.max(explorer.routeRetryTicks, nearEntrance ? 2 : 6);
        explorer.routeRetryStatus = message;
        explorer.walking = true;
        explorer.status = "Checking another safe route";
    }

    /** Whether a route failure message describes an ordinary, retryable route-selection failure. */
    public boolean recoverableRouteFailure(String message) {
        // Null becomes an empty string, which matches nothing and returns false. Matching is a
        // case-insensitive substring test, so any message containing "route" or "center" anywhere
        // counts as recoverable.
        String text = message == null ? "" : message.toLowerCase(Locale.ROOT);
        return text.contains("no safe") || text.contains("no verified") || text.contains("blocked")
                || text.contains("obstructed") || text.contains("stalled") || text.contains("route")
                || text.contains("search limit") || text.contains("landing did not")
                || text.contains("no walkable") || text.contains("entrance did not cross")
                || text.contains("target no longer loaded") || text.contains("could not place a safe return step")
                || text.contains("could not reach") || text.contains("center")
                || text.contains("no safe surface") || text.contains("replanning");
    }

    public void markBlockedWalkNode(Explorer explorer, int x, int y, int z) {
        long key = ExplorerGeometry.supportKey(x, y, z);
        // Removing and then re-adding a key makes a repeated node the newest entry when
        // blockedWalkNodes keeps insertion order. Eviction always removes the set's first element
        // from iteration.
        explorer.blockedWalkNodes.remove(key);
        explorer.blockedWalkNodes.add(key);
        // Trims the set back to 128 entries. For example, adding a 129th key evicts exactly one
        // entry, and the loop stops early if the set is empty.
        while (explorer.blockedWalkNodes.size() > 128) {
            Iterator<Long> oldest = explorer.blockedWalkNodes.iterator();
            if (!oldest.hasNext()) break;
            oldest.next(); oldest.remove();
        }
    }

}
