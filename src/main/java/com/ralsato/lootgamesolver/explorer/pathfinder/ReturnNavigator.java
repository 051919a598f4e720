/*
 * Brings the explorer back along a saved access route, with all state kept on the passed Explorer.
 * startSavedReturn and rerouteSavedReturn check the saved points and then either put them straight
 * into parent.route or keep them in returnTrailRoute while a GroundPathfinder.Search walks to the
 * join point. When walking fails, digTowardSavedExit copies the route and startReturnDig hands it
 * to planReturnDigToAnchor, which points an ExcavationPathfinder at one checkpoint.
 * tryNextReturnDigAnchor moves that anchor further along the route, and resumeSavedReturnAfterDig
 * restores the target and walks the rest of the route from the anchor.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.excavation.ExcavationPathfinder;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntity;

/**
 * Saved-route return logic: reconnect to the saved tunnel by a walking search,
 * or dig back to a saved checkpoint when needed.
 */
public final class ReturnNavigator {
    /**
     * Drops only the pending join search, the kept trail and the room and chest-pit helpers;
     * route, target and the returning flags stay as they are.
     */
    public void clearReturnTransits(Explorer parent) {
        parent.returnJoinSearch = null;
        parent.returnTrailRoute = null;
        parent.roomEntry.reset(parent);
        parent.roomExit.reset(parent);
        parent.chestPitNav.reset();
    }

    /**
     * False for a null world or a null or empty list. Each point must be safe and absent from
     * blockedWalkNodes, and neighbours may differ by at most 1 on every axis, so (5,64,5) to
     * (7,64,5) fails.
     */
    public boolean savedRouteWalkable(Minecraft minecraft, Explorer parent, List<int[]> checkpoints) {
        if (minecraft == null || minecraft.field_71441_e == null || checkpoints == null || checkpoints.isEmpty()) return false;
        // Only the final point must be a solidCheckpoint; the others need only pass safe.
        int[] last = checkpoints.get(checkpoints.size() - 1);
        if (!ExplorerTerrain.solidCheckpoint(minecraft.field_71441_e, last[0], last[1], last[2])) return false;
        for (int i = 0; i < checkpoints.size(); i++) {
            int[] point = checkpoints.get(i);
            if (!ExplorerTerrain.safe(minecraft.field_71441_e, point[0], point[1], point[2])
                    || parent.blockedWalkNodes.contains(ExplorerGeometry.supportKey(point[0], point[1], point[2]))) return false;
            if (i == 0) continue;
            int[] previous = checkpoints.get(i - 1);
            // For a diagonal such as (0,64,0) to (1,64,1), the corner cells (1,64,0) and (0,64,1)
            // are checked at the previous Y.
            if (Math.abs(point[0] - previous[0]) > 1 || Math.abs(point[1] - previous[1]) > 1
                    || Math.abs(point[2] - previous[2]) > 1) return false;
            // Diagonal steps need both side cells to be safe.
            if (point[0] != previous[0] && point[2] != previous[2]
                    && (!ExplorerTerrain.safe(minecraft.field_71441_e, point[0], previous[1], previous[2])
                    || !ExplorerTerrain.safe(minecraft.field_71441_e, previous[0], previous[1], point[2]))) return false;
        }
        return true;
    }

    /** Starts a walking search from the player to the first saved checkpoint (from
     *  {@code index} on) that stands on solid ground and is not blocked; the rest of
     *  the saved route from that checkpoint is kept for after the join. */
    public boolean rerouteSavedReturn(Minecraft minecraft, Explorer parent, int index) {
        // Refuses while a join search is already pending or with fewer than two points;
        // nextSafeCheckpoint starts at index 1 or later, so index 0 is never the join.
        if (!parent.returning || parent.returnJoinSearch != null || parent.route.size() < 2) return false;
        // Start cell is floored from field_70165_t, field_72338_b of field_70121_D and
        // field_70161_v of field_71439_g.
        int sx = (int) Math.floor(minecraft.field_71439_g.field_70165_t);
        int sy = (int) Math.floor(minecraft.field_71439_g.field_70121_D.field_72338_b);
        int sz = (int) Math.floor(minecraft.field_71439_g.field_70161_v);
        int safe = ReturnRoutePolicy.nextSafeCheckpoint(parent.route, index,
            point -> ExplorerTerrain.solidCheckpoint(minecraft.field_71441_e, point[0], point[1], point[2])
                && !parent.blockedWalkNodes.contains(ExplorerGeometry.supportKey(point[0], point[1], point[2])));
        // -1 means no later checkpoint is solid and unblocked, and nothing is changed.
        if (safe < 0) return false;
        int[] checkpoint = parent.route.get(safe);
        parent.returnTrailRoute = new ArrayList<>();
        // Each point is cloned because parent.route is cleared below, which leaves this list as
        // the only copy of the remaining points.
        for (int i = safe; i < parent.route.size(); i++) parent.returnTrailRoute.add(parent.route.get(i).clone());
        // The search bound is at least 16, so an explorationRange of 10 gives 16 and one of 40
        // gives 40.
        parent.returnJoinSearch = new GroundPathfinder.Search(parent.walkingTerrain(minecraft.field_71441_e),
            sx, sy, sz, checkpoint[0], checkpoint[1], checkpoint[2], Math.max(16, LootGameSolverConfig.explorationRange));
        parent.returnJoinX = checkpoint[0];
        parent.returnJoinY = checkpoint[1];
        parent.returnJoinZ = checkpoint[2];
        parent.rejoiningSavedTrail = true;
        // With the route empty, movement depends on the join search, and returnTrailRoute supplies
        // the points after the join.
        parent.route.clear();
        parent.segmentX = minecraft.field_71439_g.field_70165_t; parent.segmentZ = minecraft.field_71439_g.field_70161_v;
        parent.status = "Finding a clear way back to the saved tunnel";
        return true;
    }

    /** Returns along the saved access trail from its point nearest the player (within
     *  {@code maxJoinDistance}) back to the entrance, joined by a walking search when the player
     *  is not beside that point. False when the trail gives no walkable way back. */
    public boolean startSavedReturn(Minecraft minecraft, Explorer parent, boolean resumeSearch, int maxJoinDistance) {
        // Needs at least two trail points.
        if (minecraft.field_71439_g == null || minecraft.field_71441_e == null || parent.trail.points.size() < 2) return false;
        int sx = (int) Math.floor(minecraft.field_71439_g.field_70165_t);
        int sy = (int) Math.floor(minecraft.field_71439_g.field_70121_D.field_72338_b);
        int sz = (int) Math.floor(minecraft.field_71439_g.field_70161_v);
        // nearestIndex is bounded by maxJoinDistance, and the reversed list's first element
        // becomes the join point.
        List<int[]> saved = parent.trail.points.reverseFrom(parent.trail.points.nearestIndex(sx, sy, sz, maxJoinDistance));
        if (!savedRouteWalkable(minecraft, parent, saved)) return false;
        int[] join = saved.get(0);
        // Beside means within 1 on every axis, e.g. join (10,64,10) and start (11,65,9).
        boolean beside = Math.abs(join[0] - sx) <= 1 && Math.abs(join[1] - sy) <= 1 && Math.abs(join[2] - sz) <= 1;
        // Standing at the entrance point leaves nothing to walk back along.
        if (beside && saved.size() < 2) return false;
        // Returning consumes returnAvailable and switches from searching and digging to walking.
        parent.returning = true; parent.returnAvailable = false; parent.resumeSearchAfterReturn = resumeSearch;
        parent.walking = true; parent.searching = false; parent.digging = false;
        parent.route.clear(); parent.returnJoinSearch = null; parent.returnTrailRoute = null; parent.rejoiningSavedTrail = false;
        // A beside start walks the saved points at once. Otherwise, as in rerouteSavedReturn, a
        // bounded search walks to the join while the whole saved list waits.
        if (beside) parent.route.addAll(saved);
        else {
            parent.returnTrailRoute = saved;
            parent.returnJoinSearch = new GroundPathfinder.Search(parent.walkingTerrain(minecraft.field_71441_e),
                sx, sy, sz, join[0], join[1], join[2], Math.max(16, LootGameSolverConfig.explorationRange));
            parent.returnJoinX = join[0]; parent.returnJoinY = join[1]; parent.returnJoinZ = join[2];
            parent.rejoiningSavedTrail = true;
        }
        // segmentX and segmentZ store the unfloored horizontal start position.
        parent.segmentX = minecraft.field_71439_g.field_70165_t; parent.segmentZ = minecraft.field_71439_g.field_70161_v;
        parent.status = "Returning along saved access route";
        return true;
    }

    /** Digs back toward a checkpoint of the saved access route. Inside a dungeon
     *  room the room's own exit search is used instead. */
    public boolean digTowardSavedExit(Minecraft minecraft, Explorer parent) {
        // Refuses while a return dig is already running.
        if (!parent.returning || parent.returnDigging || minecraft.field_71439_g == null) return false;
        if (parent.insideDungeonRoom(minecraft)) {
            return parent.startRoomExitSearch(minecraft);
        }
        // Cloned because planReturnDigToAnchor clears parent.route before the copy is used.
        List<int[]> savedRoute = new ArrayList<>(parent.route.size());
        for (int[] checkpoint : parent.route) savedRoute.add(checkpoint.clone());
        if (savedRoute.size() < 2 && parent.trail.points.size() >= 2) {
            // Without a usable current route, follow the saved trail backwards
            // from the point nearest the player.
            int nearest = parent.trail.points.nearestIndex((int) Math.floor(minecraft.field_71439_g.field_70165_t),
                (int) Math.floor(minecraft.field_71439_g.field_70121_D.field_72338_b),
                (int) Math.floor(minecraft.field_71439_g.field_70161_v), 128);
            savedRoute = parent.trail.points.reverseFrom(nearest);
        }
        // The dig needs at least two points.
        return (savedRoute.size() >= 2 && startReturnDig(minecraft, parent, savedRoute))
            || (parent.insideDungeonRoom(minecraft) && parent.roomExitCandidates == null
                && parent.startRoomExitSearch(minecraft));
    }

    /** Copies the saved route and starts a dig toward one of its early checkpoints. */
    public boolean startReturnDig(Minecraft minecraft, Explorer parent, List<int[]> savedRoute) {
        if (minecraft.field_71439_g == null || minecraft.field_71441_e == null
                || savedRoute == null || savedRoute.size() < 2) return false;
        parent.returnDigSource = new ArrayList<>(savedRoute.size());
        for (int[] saved : savedRoute) parent.returnDigSource.add(saved.clone());
        // The first anchor is index 3, or the last index on short routes: 10 points give 3, 2
        // points give 1.
        parent.returnDigAnchorIndex = Math.min(3, parent.returnDigSource.size() - 1);
        return planReturnDigToAnchor(minecraft, parent, parent.returnDigAnchorIndex);
    }

    public boolean planReturnDigToAnchor(Minecraft minecraft, Explorer parent, int anchorIndex) {
        // anchorIndex must be between 1 and size-1, so the route's first point is never a dig
        // target.
        if (minecraft.field_71439_g == null || minecraft.field_71441_e == null || parent.returnDigSource == null
                || anchorIndex < 1 || anchorIndex >= parent.returnDigSource.size()) return false;
        int[] anchor = parent.returnDigSource.get(anchorIndex);
        // The new TileEntity only carries the anchor coordinates as parent.target.
        TileEntity digTarget = new TileEntity();
        digTarget.field_145851_c = anchor[0];
        digTarget.field_145848_d = anchor[1];
        digTarget.field_145849_e = anchor[2];
        // Only the first plan saves the original target. Later anchors from tryNextReturnDigAnchor
        // find returnDigging true and keep it.
        if (!parent.returnDigging) parent.returnOriginalTarget = parent.target;
        // An already saved slot (non-negative) is kept across replans.
        if (parent.savedSlot < 0) parent.savedSlot = minecraft.field_71439_g.field_71071_by.field_70461_c;
        parent.target = digTarget;
        // Points from the anchor onward are walked once the dig reaches the anchor.
        parent.returnAfterDig = new ArrayList<>();
        for (int i = anchorIndex; i < parent.returnDigSource.size(); i++)
            parent.returnAfterDig.add(parent.returnDigSource.get(i).clone());
        parent.returnDigAnchorIndex = anchorIndex;
        // Kept here because resumeSavedReturnAfterDig copies it back into resumeSearchAfterReturn.
        parent.returnDigResumeSearch = parent.resumeSearchAfterReturn;
        parent.returnDigging = true;
        // Any walking join is abandoned in favour of the dig.
        parent.returnJoinSearch = null;
        parent.returnTrailRoute = null;
        parent.rejoiningSavedTrail = false;
        parent.route.clear();
        // Excavation planning starts from scratch, with its replan count reset.
        parent.excavationRoute.clear();
        parent.excavationReplans = 0;
        parent.approachPlan = null;
        parent.approachAnchor = null;
        parent.stairX = 0;
        parent.stairZ = 0;
        parent.settlingTicks = 0;
        // Plan the dug link from the player's feet to the anchor checkpoint.
        parent.excavationSearch = new ExcavationPathfinder(
            (int) Math.floor(minecraft.field_71439_g.field_70165_t),
            (int) Math.floor(minecraft.field_71439_g.field_70121_D.field_72338_b),
            (int) Math.floor(minecraft.field_71439_g.field_70161_v),
            anchor[0], anchor[1], anchor[2]);
        parent.digging = true;
        // returning is false while digging, and resumeSavedReturnAfterDig sets it back.
        parent.returning = false;
        parent.searching = false;
        parent.entranceSelected = true;
        parent.walking = true;
        // Shown one-based, so anchor index 3 reads as checkpoint 4.
        parent.status = "Planning a checked exit link to saved checkpoint " + (anchorIndex + 1);
        return true;
    }

    public boolean tryNextReturnDigAnchor(Minecraft minecraft, Explorer parent) {
        if (parent.returnDigSource == null) return false;
        // Advances three checkpoints, capped at the last. With 8 points: 3 goes to 6, 6 to 7, and
        // 7 stays at 7, which fails the greater-than test and returns false.
        int next = Math.min(parent.returnDigSource.size() - 1, parent.returnDigAnchorIndex + 3);
        return next > parent.returnDigAnchorIndex && planReturnDigToAnchor(minecraft, parent, next);
    }

    public void resumeSavedReturnAfterDig(Explorer parent) {
        // Restores the target saved by the first plan.
        parent.target = parent.returnOriginalTarget;
        parent.returnOriginalTarget = null;
        parent.route.clear();
        // A null returnAfterDig leaves the route empty.
        if (parent.returnAfterDig != null) parent.route.addAll(parent.returnAfterDig);
        parent.returnAfterDig = null;
        parent.returnDigSource = null;
        parent.returnDigging = false;
        parent.digging = false;
        parent.returning = true;
        parent.resumeSearchAfterReturn = parent.returnDigResumeSearch;
        parent.status = "Exit opened; continuing along saved access route";
    }
}
