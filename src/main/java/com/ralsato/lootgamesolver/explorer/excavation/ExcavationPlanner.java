/*
 * Drives the explorer's digging toward its target. It arms digging state either at the player's
 * spot or toward the surface. When the player is not close enough it picks a dry entrance near the
 * target. It then builds an excavation route from fixed straight or spiral patterns or from a
 * pathfinder search spread across ticks, and moves one stair at a time. Every method reads and
 * writes shared Explorer fields such as route lists, searches, status and counters, so stairStep
 * is called repeatedly, each call recentring, mining, waiting, planning or stepping before it
 * returns whether digging should go on.
 */
package com.ralsato.lootgamesolver.explorer.excavation;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.pathfinder.GroundPathfinder;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;
import com.ralsato.lootgamesolver.explorer.trail.FoliagePolicy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFalling;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityFallingBlock;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/**
 * Holds no state of its own; all progress lives on the Explorer passed in, so calls made on
 * separate ticks pick up where the last one left off.
 */
public final class ExcavationPlanner {
    /**
     * Returns false and changes nothing when staircase digging is off, the player is in water or
     * not on the ground, or the block fails the safe or dry-shore test. On success it makes this
     * block both the entrance surface and the first dug-path point, drops every pending walk,
     * approach and excavation plan so stairStep plans from scratch, and saves the held hotbar
     * slot.
     */
    public boolean beginDiggingAtCurrentPosition(Minecraft mc, Explorer explorer) {
        if (!LootGameSolverConfig.staircaseEnabled || mc.field_71439_g.func_70090_H() || !mc.field_71439_g.field_70122_E) return false;
        // Math.floor rather than a cast maps negative positions to the containing block: -0.5
        // gives -1, where a cast would give 0; y comes from the bounding box bottom, the feet.
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        if (!ExplorerTerrain.safe(mc.field_71441_e, x, y, z)
                || !ExplorerTerrain.dryShore(mc.field_71441_e, x, y, z)) return false;
        explorer.entranceSurfaceY = y;
        explorer.entrySurfacePoint = new int[] {x, y, z};
        // Seeding the dug path here means stairStep's repeat check compares its first recorded
        // step against this entrance block.
        explorer.staircaseDugPath.clear(); explorer.staircaseDugPath.add(new int[] {x, y, z}); explorer.route.clear();
        explorer.entranceCandidates.clear(); explorer.extendedFrom = null; explorer.approachPlan = null; explorer.approachAnchor = null; explorer.approachReady = false;
        explorer.walkingSearch = null; explorer.continuationSearch = null; explorer.excavationSearch = null; explorer.excavationRoute.clear();
        explorer.digging = true; explorer.entranceSelected = true; explorer.seekingDryEntrance = false;
        explorer.savedSlot = mc.field_71439_g.field_71071_by.field_70461_c;
        explorer.status = "Planning a safe tunnel from the current checkpoint";
        return true;
    }

    /**
     * Unlike beginDiggingAtCurrentPosition this skips the ground and water checks and leaves the
     * entrance fields and dug path untouched, replacing only the target with a column point
     * straight above the player.
     */
    public boolean beginDiggingToSurface(Minecraft mc, Explorer explorer) {
        if (!LootGameSolverConfig.staircaseEnabled || mc.field_71439_g == null || mc.field_71441_e == null) return false;
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        int surface = mc.field_71441_e.func_72976_f(x, z);
        // When the height value is not above the feet, the goal is placed 25 blocks up instead; a
        // player at y 70 over a value of 68 gets a goal at 95.
        if (surface <= y) surface = y + 25;
        // The TileEntity only carries the three coordinates that the rest of the explorer reads
        // from explorer.target.
        TileEntity target = new TileEntity();
        target.field_145851_c = x; target.field_145848_d = surface; target.field_145849_e = z;
        explorer.target = target; explorer.route.clear(); explorer.walkingSearch = null; explorer.continuationSearch = null;
        explorer.excavationSearch = null; explorer.excavationRoute.clear(); explorer.digging = true; explorer.entranceSelected = true;
        explorer.seekingDryEntrance = false; explorer.savedSlot = mc.field_71439_g.field_71071_by.field_70461_c;
        explorer.status = "Digging upward staircase to surface";
        return true;
    }

    /**
     * Tries cheap fixed-shape routes before the pathfinder; the goal height is one above the
     * target's y, the same +1 stairStep gives the pathfinder. Returns an empty list when there is
     * no target or no pattern is accepted.
     */
    public List<int[]> patternedAccess(Minecraft mc, Explorer explorer, int x, int y, int z) {
        if (explorer.target == null) return new ArrayList<int[]>();
        int destinationY = explorer.target.field_145848_d + 1;
        // Wraps excavationCost for the current world so ExcavationPatterns.checked can judge each
        // pattern step with the same costs the pathfinder uses.
        ExcavationPathfinder.Terrain terrain = (fx, fy, fz, tx, ty, tz) ->
                explorer.excavationTerrain.excavationCost(mc.field_71441_e, fx, fy, fz, tx, ty, tz);
        // At the goal height a straight line is tried; only its first 16 steps are checked, and
        // the result is kept when at least min(4, line length) steps pass, so a 3-step line needs
        // 3 and a 30-step line needs 4.
        if (destinationY == y) {
            List<int[]> line = ExcavationPatterns.straight(x, y, z, explorer.target.field_145851_c, destinationY, explorer.target.field_145849_e);
            List<int[]> clear = ExcavationPatterns.checked(line.subList(0, Math.min(16, line.size())), terrain, x, y, z);
            if (!clear.isEmpty() && clear.size() >= Math.min(4, line.size())) {
                explorer.excavationMode = destinationY == y ? "Straight tunnel" : destinationY > y ? "Upward staircase" : "Downward staircase";
                return clear;
            }
        }
        if (destinationY != y) {
            // Direction index toward the target along its larger axis: 0 for +x, 2 for -x, 1 for
            // +z, 3 for -z. A target 10 east and 3 south gives 0, and ties go to the x axis.
            int forward = Math.abs(explorer.target.field_145851_c - x) >= Math.abs(explorer.target.field_145849_e - z)
                    ? (explorer.target.field_145851_c >= x ? 0 : 2) : (explorer.target.field_145849_e >= z ? 1 : 3);
            // Each attempt rotates the starting direction by one, so all four are tried before
            // giving up.
            for (int attempt = 0; attempt < 4; attempt++) {
                List<int[]> spiral = ExcavationPatterns.spiral(x, y, z, destinationY, LootGameSolverConfig.spiralWidth, (forward + attempt) % 4);
                // Only the first 8*(spiralWidth-1) steps are checked; with width 3 that is 16
                // steps, and turn below is 8.
                int first = 8 * (LootGameSolverConfig.spiralWidth - 1);
                List<int[]> clear = ExcavationPatterns.checked(spiral.subList(0, Math.min(first, spiral.size())), terrain, x, y, z);
                // A partly cleared spiral is cut down to a whole multiple of turn steps: with
                // width 3, 13 clear steps become 8.
                if (clear.size() < spiral.size()) {
                    int turn = 4 * (LootGameSolverConfig.spiralWidth - 1);
                    clear = new ArrayList<int[]>(clear.subList(0, clear.size() / turn * turn));
                }
                // Same acceptance rule as the straight line: at least min(4, spiral length) clear
                // steps.
                if (!clear.isEmpty() && clear.size() >= Math.min(4, spiral.size())) {
                    explorer.excavationMode = "Spiral staircase";
                    return clear;
                }
            }
        }
        // An empty list makes stairStep fall back to the pathfinder.
        return new ArrayList<int[]>();
    }

    /**
     * One tick of excavation; true keeps digging and false gives up. The order is: wait for
     * falling sand, wait while airborne, update the roof escape, record the trail, recentre, clear
     * pending snow, plan (pattern, approach plan, pathfinder), then try one stair step.
     */
    public boolean stairStep(Minecraft mc, Explorer explorer) {
        if (explorer.fallingBlocks.waiting(mc, () -> explorer.releaseMiningWhileSandFalls(mc))) { explorer.status = "Waiting for sand"; return true; }
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t), y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        // settlingTicks counts airborne calls in a row; after 40 the method returns false, and
        // landing resets it below.
        if (!mc.field_71439_g.field_70122_E) { explorer.settlingTicks++; return explorer.settlingTicks <= 40; }
        explorer.settlingTicks = 0;
        // The roof escape goal counts as reached within a horizontal Manhattan distance of 2,
        // ignoring height; clearing the route and search makes planning restart toward the real
        // target.
        if (explorer.roofEscapeGoal != null && Math.abs(x - explorer.roofEscapeGoal[0]) + Math.abs(z - explorer.roofEscapeGoal[2]) <= 2) {
            explorer.roofEscapeGoal = null; explorer.excavationRoute.clear(); explorer.excavationSearch = null;
            explorer.status = "Reached roof edge; planning side access";
        }
        // Runs on every call that has no roof goal, including right after one was reached above.
        if (explorer.roofEscapeGoal == null) explorer.roomExit.planRoofEscape(mc, explorer);
        // The block under the feet goes to protectSupport, as each block stepped onto does in
        // attemptStairStep.
        explorer.excavationTerrain.protectSupport(ExplorerGeometry.supportKey(x, y - 1, z));
        // Only the outbound dig records a path: a position is added only when it differs from the
        // last entry, so ticks spent standing still add no repeats.
        if (!explorer.returnDigging) {
            if (explorer.staircaseDugPath.isEmpty() || !ExplorerGeometry.samePosition(explorer.staircaseDugPath.get(explorer.staircaseDugPath.size() - 1), new int[] {x, y, z}))
                explorer.staircaseDugPath.add(new int[] {x, y, z});
            // A trail made for a different target is persisted and reset, with this target's
            // coordinates, world and dimension.
            if (explorer.trail.target == null || explorer.trail.target[0] != explorer.target.field_145851_c
                    || explorer.trail.target[1] != explorer.target.field_145848_d || explorer.trail.target[2] != explorer.target.field_145849_e) {
                explorer.persistAccessTrail(true); explorer.trail.points.clear();
                explorer.trail.target = new int[] {explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e};
                explorer.trail.worldId = Explorer.worldIdentity(mc); explorer.trail.dimension = mc.field_71441_e.field_73011_w.field_76574_g; explorer.trail.dirty = false; explorer.trail.excavating = false;
            }
            // The first excavating call clears points left from walking so the access trail holds
            // only dug positions.
            if (!explorer.trail.excavating) { explorer.trail.points.clear(); explorer.trail.dirty = false; explorer.trail.excavating = true; }
            explorer.recordAccessPoint(x, y, z);
        }
        // Digging waits until the player is within 0.2 of the block centre on x and z; at x 10.85
        // the offset is 10.85-10-0.5 = 0.35, so singleStep recentres first.
        if (Math.abs(mc.field_71439_g.field_70165_t - x - 0.5) > 0.2 || Math.abs(mc.field_71439_g.field_70161_v - z - 0.5) > 0.2) {
            explorer.singleStep(mc, x, y, z, true); return true;
        }
        // Pending snow is mined only while it is one column away horizontally, still holds the
        // snow layer, and minePlannedBlock returns true; otherwise the mark is dropped.
        if (explorer.snowRecoveryTarget != null) {
            if (Math.abs(explorer.snowRecoveryTarget[0] - x) + Math.abs(explorer.snowRecoveryTarget[2] - z) == 1
                    && mc.field_71441_e.func_147439_a(explorer.snowRecoveryTarget[0], explorer.snowRecoveryTarget[1], explorer.snowRecoveryTarget[2]) == Blocks.field_150431_aC
                    && explorer.minePlannedBlock(mc, explorer.snowRecoveryTarget[0], explorer.snowRecoveryTarget[1], explorer.snowRecoveryTarget[2], explorer.snowRecoveryTarget[1])) return true;
            explorer.snowRecoveryTarget = null;
        }
        // Patterns are tried only at the very start of a dig: no route, no search, at most one
        // trail point, no roof goal and no failed replans. A pattern found here replaces any
        // approach plan.
        if (explorer.excavationRoute.isEmpty() && explorer.excavationSearch == null && explorer.trail.points.size() <= 1 && explorer.roofEscapeGoal == null && explorer.excavationReplans == 0) {
            explorer.excavationRoute.addAll(patternedAccess(mc, explorer, x, y, z));
            if (!explorer.excavationRoute.isEmpty()) { explorer.approachPlan = null; explorer.approachAnchor = null; }
        }
        // An approach plan is used only if it was anchored at the current block; a ready one adds
        // its path, an unfinished one becomes the running search. Either way it is cleared so it
        // is never reused from another spot.
        if (explorer.approachPlan != null) {
            if (explorer.approachAnchor[0] == x && explorer.approachAnchor[1] == y && explorer.approachAnchor[2] == z) {
                if (explorer.approachReady) explorer.excavationRoute.addAll(explorer.approachPlan.path);
                else explorer.excavationSearch = explorer.approachPlan;
            }
            explorer.approachPlan = null; explorer.approachAnchor = null;
        }
        if (explorer.excavationRoute.isEmpty()) {
            if (explorer.excavationSearch == null) {
                // The goal is one above the target's y, or the roof escape goal's coordinates as
                // they stand; rejectedSteps restarts with each new search.
                explorer.excavationSearch = new ExcavationPathfinder(x, y, z,
                        explorer.roofEscapeGoal == null ? explorer.target.field_145851_c : explorer.roofEscapeGoal[0], explorer.roofEscapeGoal == null ? explorer.target.field_145848_d + 1 : explorer.roofEscapeGoal[1],
                        explorer.roofEscapeGoal == null ? explorer.target.field_145849_e : explorer.roofEscapeGoal[2], true);
                explorer.rejectedSteps.clear();
            }
            // Steps from the current block into a node in blockedWalkNodes cost -1 and are
            // refused; all others use excavationCost. The search runs with 24 and a deadline 3 ms
            // (3,000,000 ns) ahead, so a long search spreads over many calls.
            boolean done = explorer.excavationSearch.advance((fx, fy, fz, tx, ty, tz) -> fx == x && fy == y && fz == z
                    && explorer.blockedWalkNodes.contains(ExplorerGeometry.supportKey(tx, ty, tz)) ? -1
                    : explorer.excavationTerrain.excavationCost(mc.field_71441_e, fx, fy, fz, tx, ty, tz), 24, System.nanoTime() + 3_000_000L);
            // While the search runs, rejectedSteps mirrors its rejected set; it is cleared once
            // the path is taken.
            explorer.rejectedSteps.clear(); explorer.rejectedSteps.addAll(explorer.excavationSearch.rejected);
            explorer.status = "Planning a safe tunnel";
            // An unfinished search returns true so the next call resumes it.
            if (!done) return true;
            explorer.rejectedSteps.clear(); explorer.excavationRoute.addAll(explorer.excavationSearch.path); explorer.excavationSearch = null;
        }
        if (!explorer.excavationRoute.isEmpty()) {
            // The next node sets the stair direction as an offset from the current block;
            // attemptStairStep checks that it is an adjacent column.
            int[] next = explorer.excavationRoute.get(0); explorer.stairX = next[0] - x; explorer.stairZ = next[2] - z;
            if (attemptStairStep(mc, explorer, next[1])) return true;
        }
        // Each call ending without a step adds one replan, and a nonzero count also disables
        // pattern planning above. Counts 1 to 12 keep digging, the 13th returns false, and any
        // successful step resets the count to 0.
        return ++explorer.excavationReplans <= 12;
    }

    /** Marks a snow layer at the cell for stairStep to clear; false when the cell holds none. */
    public boolean clearSnowForExcavation(Minecraft mc, Explorer explorer, int x, int y, int z) {
        // Only marks the block; stairStep mines it later after checking again that it is adjacent
        // and still snow.
        if (mc.field_71441_e == null || mc.field_71441_e.func_147439_a(x, y, z) != Blocks.field_150431_aC) return false;
        explorer.snowRecoveryTarget = new int[] {x, y, z};
        return true;
    }

    /**
     * If the player is on the ground, close enough to the target by closeEntrance, and on a dry,
     * safe block, digging starts here with the same reset as beginDiggingAtCurrentPosition, except
     * that entrance candidates are kept. Otherwise digging is switched off and the dry-entrance
     * search runs, turning on walking when it returns true.
     */
    public boolean selectDigEntrance(Minecraft mc, Explorer explorer) {
        if (mc.field_71439_g == null || mc.field_71441_e == null || explorer.target == null) return false;
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        // The first call records the starting point even when no entrance is chosen yet; a chosen
        // entrance overwrites it.
        if (explorer.entrySurfacePoint == null) explorer.entrySurfacePoint = new int[] {x, y, z};
        if (mc.field_71439_g.field_70122_E && ExcavationPolicy.closeEntrance(x, z, explorer.target.field_145851_c, explorer.target.field_145849_e)
                && ExplorerTerrain.dryShore(mc.field_71441_e, x, y, z)
                && ExplorerTerrain.safe(mc.field_71441_e, x, y, z)) {
            explorer.entranceSurfaceY = y;
            explorer.entrySurfacePoint = new int[] {x, y, z};
            explorer.staircaseDugPath.clear(); explorer.staircaseDugPath.add(new int[] {x, y, z}); explorer.route.clear(); explorer.extendedFrom = null; explorer.approachPlan = null; explorer.approachAnchor = null;
            explorer.walkingSearch = null; explorer.continuationSearch = null; explorer.excavationSearch = null; explorer.excavationRoute.clear();
            explorer.digging = true; explorer.seekingDryEntrance = false; explorer.entranceSelected = true; explorer.savedSlot = mc.field_71439_g.field_71071_by.field_70461_c;
            explorer.status = "Planning access from the nearest safe structure wall"; return true;
        }
        explorer.digging = false;
        if (findDryEntrance(mc, explorer)) { explorer.walking = true; return true; }
        return false;
    }

    /**
     * Builds a list of candidate entrances once and keeps it across calls, ordered by
     * entranceScore, then tests one candidate per call. Returns true while work remains (digging
     * started, swimming, walking, or more candidates); it returns false only when the list runs
     * out, clearing it so the next call rebuilds it.
     */
    public boolean findDryEntrance(Minecraft mc, Explorer explorer) {
        World w = mc.field_71441_e;
        GroundPathfinder.Terrain terrain = explorer.walkingTerrain(w);
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);

        if (explorer.entranceCandidates.isEmpty()) {
            explorer.entranceCandidate = 0;
            // Sixteen headings: four axis, four diagonal and eight two-by-one offsets, tried in
            // rings from radius 13 out to MAX_ENTRANCE_RADIUS in steps of 2.
            int[][] directions = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1},{2,1},{2,-1},{-2,1},{-2,-1},{1,2},{1,-2},{-1,2},{-1,-2}};
            for (int radius = 13; radius <= ExcavationPolicy.MAX_ENTRANCE_RADIUS; radius += 2)
                for (int[] d : directions) {
                    // Dividing by the offset's length puts each point about radius blocks from the
                    // target: for (2,1) at radius 13, 26/2.236 rounds to 12 and 13/2.236 to 6, so
                    // the point is about 13.4 blocks away.
                    double step = Math.hypot(d[0], d[1]);
                    int gx = explorer.target.field_145851_c + (int) Math.round(d[0] * radius / step);
                    int gz = explorer.target.field_145849_e + (int) Math.round(d[1] * radius / step);
                    // Columns refused by preferredEntrance, or not loaded at the player's height,
                    // are skipped.
                    if (!ExcavationPolicy.preferredEntrance(gx, gz, explorer.target.field_145851_c, explorer.target.field_145849_e) || !w.func_72899_e(gx, y, gz)) continue;
                    int surface = w.func_72976_f(gx, gz);
                    // Four heights around the column's height value plus three around the player's
                    // feet; when these overlap, as with a value of 64 and feet at 65, repeats are
                    // skipped below. Heights must lie above 0 and below the world height minus 2.
                    int[] heights = {surface - 2, surface - 1, surface, surface + 1, y - 1, y, y + 1};
                    for (int i = 0; i < heights.length; i++) {
                        int gy = heights[i];
                        // skip heights already tried for this column
                        boolean duplicate = false;
                        for (int j = 0; j < i; j++) if (heights[j] == gy) duplicate = true;
                        if (!duplicate && gy > 0 && gy < w.func_72800_K() - 2 && ExplorerTerrain.dryShore(w, gx, gy, gz))
                            explorer.entranceCandidates.add(new int[] {gx, gy, gz});
                    }
                }
            // Final copies for the comparator; the sort is ascending, so the lowest score is tried
            // first.
            final double px = mc.field_71439_g.field_70165_t, pz = mc.field_71439_g.field_70161_v;
            final int tx = explorer.target.field_145851_c, tz = explorer.target.field_145849_e;
            explorer.entranceCandidates.sort((a, b) -> Double.compare(
                    ExplorerGeometry.entranceScore(a, px, pz, tx, tz),
                    ExplorerGeometry.entranceScore(b, px, pz, tx, tz)));
        }

        // At most one candidate per call; the index moves on before the tests, so a failed
        // candidate is never retried.
        for (int tries = 0; tries < 1 && explorer.entranceCandidate < explorer.entranceCandidates.size(); tries++) {
            int[] p = explorer.entranceCandidates.get(explorer.entranceCandidate++);
            // Already standing at the candidate (one block horizontally and vertically) on dry,
            // safe ground: digging starts at once.
            if (Math.abs(p[0] - x) + Math.abs(p[2] - z) <= 1 && Math.abs(p[1] - y) <= 1
                    && mc.field_71439_g.field_70122_E && ExplorerTerrain.dryShore(w, x, y, z) && ExplorerTerrain.safe(w, x, y, z)) {
                explorer.digging = true; explorer.seekingDryEntrance = false; explorer.entranceSelected = true; explorer.savedSlot = mc.field_71439_g.field_71071_by.field_70461_c;
                explorer.entranceCandidates.clear(); explorer.status = "Planning access from the nearest safe structure wall"; return true;
            }
            // In water the move goes to Baritone, and is used only when it reports STARTED.
            if (mc.field_71439_g.func_70090_H() && explorer.baritoneNavigation.startPuzzleTileApproach(p[0], p[1], p[2]) == BaritoneNavigationBridge.Start.STARTED) {
                explorer.baritoneCoordinator.beginShoreMove(p); explorer.walking = true; explorer.searching = false;
                explorer.status = "Swimming to a dry entrance"; return true;
            }
            List<int[]> candidateRoute = new GroundPathfinder().find(new GroundPathfinder.Terrain() {
                public boolean stand(int x, int y, int z) { return terrain.stand(x, y, z); }
                public boolean clear(int x, int y, int z) { return ExplorerTerrain.passable(w, x, y, z); }
                public boolean checkpoint(int x, int y, int z) { return ExplorerTerrain.solidCheckpoint(w, x, y, z); }
            }, x, y, z, p[0], p[2], 48);
            if (candidateRoute.isEmpty()) continue;
            int[] arrival = candidateRoute.get(candidateRoute.size() - 1);
            // Rejected when the route ends at another height, more than one block off, on ground
            // that is not dry, or is too long: more than max(12, twice the straight distance), so
            // a candidate 10 blocks away allows 20 nodes and one 3 away allows 12.
            if (arrival[1] != p[1] || Math.abs(arrival[0] - p[0]) + Math.abs(arrival[2] - p[2]) > 1 || !ExplorerTerrain.dryShore(w, arrival[0], arrival[1], arrival[2])
                    || candidateRoute.size() > Math.max(12.0D, 2.0D * Math.hypot(p[0] - x, p[2] - z))) continue;
            // The accepted route replaces any walking plan; stair direction is zeroed so
            // attemptStairStep computes it afresh on arrival.
            explorer.route.clear(); explorer.route.addAll(candidateRoute);
            explorer.walkingSearch = null; explorer.walkingSearchNeedsResume = false; explorer.continuationSearch = null; explorer.extendedFrom = null; explorer.approachPlan = null; explorer.approachAnchor = null; explorer.approachReady = false;
            explorer.segmentX = mc.field_71439_g.field_70165_t; explorer.segmentZ = mc.field_71439_g.field_70161_v; explorer.seekingDryEntrance = true; explorer.searching = false;
            explorer.entranceCandidates.clear(); explorer.stairX = explorer.stairZ = 0; explorer.status = "Moving to selected dry entrance"; return true;
        }

        // A rejected candidate still leaves others, so the call reports progress and the next call
        // tests the next one.
        if (explorer.entranceCandidate < explorer.entranceCandidates.size()) { explorer.status = "Checking alternate dry entrances"; return true; }
        explorer.entranceCandidates.clear(); return false;
    }

    /**
     * Moves from the current block into the adjacent column (stairX, stairZ) at destinationY. Each
     * call recentres, mines one block, waits for sand, or steps. False means the step is unsafe or
     * impossible, which stairStep counts as a failed replan.
     */
    public boolean attemptStairStep(Minecraft mc, Explorer explorer, int destinationY) {
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        if (!mc.field_71439_g.field_70122_E) { explorer.settlingTicks++; explorer.status = "Waiting to land on the next stair"; return explorer.settlingTicks <= 40; }
        explorer.settlingTicks = 0;
        if (!ExplorerTerrain.safe(mc.field_71441_e, x, y, z)) return false;
        if (Math.abs(mc.field_71439_g.field_70165_t - x - 0.5) > 0.2 || Math.abs(mc.field_71439_g.field_70161_v - z - 0.5) > 0.2) { explorer.singleStep(mc, x, y, z, true); return true; }

        // With no direction set, it points along the target's larger axis, ties going to x, and
        // defaults to +x when the target is this column: dx 5, dz -7 gives stairX 0, stairZ -1.
        if (explorer.stairX == 0 && explorer.stairZ == 0) {
            explorer.stairX = Integer.signum(explorer.target.field_145851_c - x); explorer.stairZ = Integer.signum(explorer.target.field_145849_e - z);
            if (Math.abs(explorer.target.field_145851_c - x) >= Math.abs(explorer.target.field_145849_e - z)) explorer.stairZ = 0; else explorer.stairX = 0;
            if (explorer.stairX == 0 && explorer.stairZ == 0) explorer.stairX = 1;
        }
        int nx = x + explorer.stairX, nz = z + explorer.stairZ;
        // beside refuses a route offset that is not one adjacent column.
        if (!ExcavationPolicy.beside(x, z, nx, nz)) return false;
        World w = mc.field_71441_e;
        // Clearable foliage at feet and head in the player's own column is mined first, one block
        // per call, skipping snow layers.
        for (int by = y; by <= y + 1; by++) {
            Block plant = w.func_147439_a(x, by, z);
            if (plant != Blocks.field_150431_aC && FoliagePolicy.canClear(
                    ExplorerTerrain.isFoliage(plant), w.func_147438_o(x, by, z) != null, plant.func_149712_f(w, x, by, z),
                    x, by, z, x, y, z, nx, nz, plant == Blocks.field_150431_aC)) return explorer.minePlannedBlock(mc, x, by, z, destinationY);
        }
        if (explorer.excavationTerrain.excavationCost(w, x, y, z, nx, destinationY, nz) < 0) return false;
        // Climbing needs headroom over the current block, so the block two above the feet is mined
        // first.
        if (destinationY > y && !ExplorerTerrain.passable(w, x, y + 2, z)) return explorer.minePlannedBlock(mc, x, y + 2, z, y + 2);
        // Top block to clear in the next column: y 20 climbing to 21 gives 22, stepping down to 19
        // gives 21; the loaded check and the y+4 cap below bound it.
        int clearTop = Math.max(y, destinationY) + 1;
        if (!w.func_72899_e(nx, clearTop + 1, nz)) return false;
        if (clearTop > y + 4) return false;
        // A falling block in the next column, from destinationY up to 12 above clearTop, pauses
        // mining until it lands.
        for (Object value : w.field_72996_f) if (value instanceof EntityFallingBlock) {
            Entity sand = (Entity) value;
            if ((int) Math.floor(sand.field_70165_t) == nx && (int) Math.floor(sand.field_70161_v) == nz && sand.field_70163_u >= destinationY && sand.field_70163_u <= clearTop + 12) {
                explorer.releaseMiningWhileSandFalls(mc); explorer.status = "Waiting for sand"; return true;
            }
        }
        // Gravity blocks in the column are mined first, lowest first.
        for (int by = destinationY; by <= clearTop; by++) if (w.func_147439_a(nx, by, nz) instanceof BlockFalling) return explorer.minePlannedBlock(mc, nx, by, nz, destinationY);
        // Check pass, top down, before any mining: passable cells and clearable foliage pass,
        // while a block that is not excavatable, has a tile entity or has negative hardness aborts
        // the step, so nothing is dug for a step that cannot finish.
        for (int by = clearTop; by >= destinationY; by--) {
            Block b = w.func_147439_a(nx, by, nz);
            if (ExplorerTerrain.passable(w, nx, by, nz)) continue;
            if (FoliagePolicy.canClear(ExplorerTerrain.isFoliage(b), w.func_147438_o(nx, by, nz) != null, b.func_149712_f(w, nx, by, nz), nx, by, nz, x, y, z, nx, nz, b == Blocks.field_150431_aC)) continue;
            if (!explorer.excavationTerrain.excavatable(w, nx, by, nz)) return false;
            if (w.func_147438_o(nx, by, nz) != null || b.func_149712_f(w, nx, by, nz) < 0.0F) return false;
        }
        // Mining pass, top down, one block per call; snow layers are mined only when the foliage
        // rule allows it, otherwise they are walked onto.
        for (int by = clearTop; by >= destinationY; by--) {
            Block b = w.func_147439_a(nx, by, nz);
            if (ExplorerTerrain.isFoliage(b) && FoliagePolicy.canClear(true, w.func_147438_o(nx, by, nz) != null, b.func_149712_f(w, nx, by, nz), nx, by, nz, x, y, z, nx, nz, b == Blocks.field_150431_aC))
                return explorer.minePlannedBlock(mc, nx, by, nz, destinationY);
            if (b != Blocks.field_150431_aC && !ExplorerTerrain.passable(w, nx, by, nz)) return explorer.minePlannedBlock(mc, nx, by, nz, destinationY);
        }
        // The column is clear: dig state resets, the landing block is checked once more, then the
        // step is taken and its support block is protected.
        explorer.digTicks = 0; explorer.miningAim.reset();
        if (!ExplorerTerrain.safe(w, nx, destinationY, nz)) return false;
        explorer.singleStep(mc, nx, destinationY, nz, false); explorer.excavationTerrain.protectSupport(ExplorerGeometry.supportKey(nx, destinationY - 1, nz));
        // Removes the node just reached.
        if (!explorer.excavationRoute.isEmpty()) explorer.excavationRoute.remove(0);
        // queue already-open steps from the planned route as plain walking steps
        int lastX = nx, lastY = destinationY, lastZ = nz;
        // Up to 6 route entries in all, each next node is taken as a plain walk step only if it is
        // adjacent, within one block of height, safe, has a non-negative cost, and is passable and
        // free of foliage from its feet up to one above the higher of the two heights; the first
        // node failing this ends the chain.
        while (!explorer.excavationRoute.isEmpty() && explorer.route.size() < 6) {
            int[] candidate = explorer.excavationRoute.get(0);
            if (!ExcavationPolicy.beside(lastX, lastZ, candidate[0], candidate[2]) || Math.abs(candidate[1] - lastY) > 1
                    || !ExplorerTerrain.safe(w, candidate[0], candidate[1], candidate[2])
                    || explorer.excavationTerrain.excavationCost(w, lastX, lastY, lastZ, candidate[0], candidate[1], candidate[2]) < 0) break;
            boolean open = true;
            for (int by = candidate[1]; by <= Math.max(lastY, candidate[1]) + 1; by++)
                if (ExplorerTerrain.isFoliage(w.func_147439_a(candidate[0], by, candidate[2])) || !ExplorerTerrain.passable(w, candidate[0], by, candidate[2])) open = false;
            if (!open) break;
            explorer.route.add(new int[] {candidate[0], candidate[1], candidate[2], 0});
            explorer.excavationTerrain.protectSupport(ExplorerGeometry.supportKey(candidate[0], candidate[1] - 1, candidate[2]));
            lastX = candidate[0]; lastY = candidate[1]; lastZ = candidate[2]; explorer.excavationRoute.remove(0);
        }
        // A step made resets replans and stall tracking and counts the stair.
        explorer.excavationReplans = 0; explorer.stairSteps++; explorer.lastDistance = Double.MAX_VALUE; explorer.stalled = 0;
        return true;
    }

    /**
     * For clearable foliage at foliageY, walks down at most 8 blocks through foliage to the first
     * other block, or stops at destinationY-1. Returns that height, or -1 when the foliage cannot
     * be cleared, the height lies outside destinationY to max(y, destinationY)+1, or that block is
     * not excavatable. Foliage at 66, 65 and 64 over dirt at 63, with destinationY 63 and y 64,
     * returns 63 if dirt is excavatable.
     */
    public int foliageSupportY(World w, Explorer explorer, int x, int foliageY, int z, int sourceX, int y, int sourceZ, int destinationY) {
        Block foliage = w.func_147439_a(x, foliageY, z);
        if (!FoliagePolicy.canClear(ExplorerTerrain.isFoliage(foliage),
                w.func_147438_o(x, foliageY, z) != null, foliage.func_149712_f(w, x, foliageY, z), x, foliageY, z, sourceX, y, sourceZ, x, z, foliage == Blocks.field_150431_aC)) return -1;
        int supportY = foliageY;
        for (int i = 0; i < 8 && supportY > destinationY - 1 && ExplorerTerrain.isFoliage(w.func_147439_a(x, supportY, z)); i++) supportY--;
        if (supportY < destinationY || supportY > Math.max(y, destinationY) + 1
                || !explorer.excavationTerrain.excavatable(w, x, supportY, z)) return -1;
        return supportY;
    }
}
