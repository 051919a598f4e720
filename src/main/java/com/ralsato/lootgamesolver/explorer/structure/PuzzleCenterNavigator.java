/*
 * Moves the explorer from a puzzle master to the board center, or to a spot for viewing the
 * reward, by changing Explorer fields directly. moveToPosition starts the move. It succeeds at
 * once if the player is already close enough; otherwise it tries Baritone, and falls back to the
 * built-in ground pathfinder. reachPuzzleCenter plans again from the current target. Every success
 * puts the saved puzzleMasterTarget back into target and raises puzzleCenterArrivalPending, which
 * consumeArrival reads once. abandonPuzzleCenterMove puts the target back and stops the explorer.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.pathfinder.GroundPathfinder;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntity;

public final class PuzzleCenterNavigator {
    /**
     * Raised on every arrival and cleared whenever a new move starts or consumeArrival reads it.
     */
    public boolean puzzleCenterArrivalPending;

    public void reset() { puzzleCenterArrivalPending = false; }
    /**
     * A one-shot read: returns true at most once per arrival.
     */
    public boolean consumeArrival() { if (!puzzleCenterArrivalPending) return false; puzzleCenterArrivalPending = false; return true; }
    /**
     * Works only while the explorer is idle and the player shares a room with center. The explorer
     * then targets a coordinate-only marker at center and sets its own puzzleArrivalPending, a
     * different flag from puzzleCenterArrivalPending.
     */
    public boolean resumePuzzleInCurrentRoom(Minecraft mc, Explorer explorer, int[] center) {
        if (explorer.walking || !isInSameRoom(mc, explorer, center)) return false;
        explorer.knownStructure = center.clone();
        TileEntity marker = new TileEntity();
        marker.field_145851_c = explorer.knownStructure[0];
        marker.field_145848_d = explorer.knownStructure[1];
        marker.field_145849_e = explorer.knownStructure[2];
        explorer.target = marker;
        explorer.beginAccessTrail(mc);
        explorer.returnAvailable = false;
        explorer.puzzleArrivalPending = true;
        explorer.status = "Resuming unfinished puzzle in current room";
        return true;
    }

    public boolean isInSameRoom(Minecraft mc, Explorer explorer, int[] center) {
        if (mc == null || center == null || center.length < 3 || mc.field_71439_g == null || mc.field_71441_e == null) return false;
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        int[] room = explorer.roomGeometry.dungeonRoomBounds(mc.field_71441_e, x, y, z, explorer.ticks);
        // Room bounds are read as x limits in slots 0 and 1 and z limits in slots 2 and 3. The
        // strict comparisons exclude the boundary itself. The height test expects feet one block
        // above center, so center y 30 with feet y 31 gives a difference of 0.
        if (room != null) return x > room[0] && x < room[1] && z > room[2] && z < room[3]
                && center[0] > room[0] && center[0] < room[1] && center[2] > room[2] && center[2] < room[3]
                && Math.abs(y - center[1] - 1) <= 3;
        // With no room found, it accepts the player within 16 blocks horizontally and 5 vertically
        // of that same expected height.
        return Math.hypot(x - center[0], z - center[2]) <= 16 && Math.abs(y - center[1] - 1) <= 5;
    }

    public boolean moveToPuzzleCenter(Minecraft mc, Explorer explorer, int[] center) { return moveToPosition(mc, explorer, center, true); }

    public boolean moveToRewardView(Minecraft mc, Explorer explorer, int[] center) { return moveToPosition(mc, explorer, center, false); }
    /**
     * Returns false without changing anything while a center move is already in progress.
     */
    public boolean moveToPosition(Minecraft mc, Explorer explorer, int[] center, boolean arrival) {
        if (mc.field_71439_g == null || center == null || center.length < 3 || explorer.movingToPuzzleCenter) return false;
        double initDx = mc.field_71439_g.field_70165_t - (center[0] + .5);
        double initDz = mc.field_71439_g.field_70161_v - (center[2] + .5);
        double initDy = mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e() - (center[1] + .5);
        // An arrival move is done when the squared three-dimensional distance is at most 14 (about
        // 3.7 blocks) and the horizontal distance is at most 2.8. The vertical part uses the
        // player y plus func_70047_e. A reward-view move instead needs rewardViewArrived.
        if (arrival ? initDx * initDx + initDy * initDy + initDz * initDz <= 14.0D && Math.hypot(initDx, initDz) <= 2.8
                : rewardViewArrived(initDx, initDz, mc.field_71439_g.field_70121_D.field_72338_b, center[1])) {
            explorer.movingToPuzzleCenter = false; explorer.target = explorer.puzzleMasterTarget; explorer.puzzleMasterTarget = null; puzzleCenterArrivalPending = true; return true;
        }
        // Baritone is tried only when the explorer is not walking and navigationInput is empty;
        // otherwise the ground pathfinder is used directly.
        if (!explorer.walking && explorer.navigationInput == null) {
            // The goal is the block above center, where the player would stand.
            BaritoneNavigationBridge.Start navigation = arrival ? explorer.baritoneNavigation.startAdjacentWithoutBreaking(center[0], center[1] + 1, center[2])
                    : explorer.baritoneNavigation.startPuzzleTileApproach(center[0], center[1] + 1, center[2]);
            // STARTED sets up the same state as the fallback and also flags centerMove. ABSENT
            // falls through to the built-in pathfinder, and any other result fails.
            if (navigation == BaritoneNavigationBridge.Start.STARTED) { explorer.puzzleMasterTarget = explorer.target; TileEntity centerTarget = new TileEntity(); centerTarget.field_145851_c = center[0]; centerTarget.field_145848_d = center[1]; centerTarget.field_145849_e = center[2]; explorer.target = centerTarget; explorer.baritoneCoordinator.centerMove = true; explorer.movingToPuzzleCenter = true; explorer.movingToRewardView = !arrival; puzzleCenterArrivalPending = false; explorer.walking = true; explorer.status = "Moving to board center"; return true; }
            if (navigation != BaritoneNavigationBridge.Start.ABSENT) { explorer.status = "Baritone navigation unavailable or busy"; return false; }
        }
        // The current target is saved so every way out can put it back.
        explorer.puzzleMasterTarget = explorer.target;
        TileEntity centerTarget = new TileEntity();
        centerTarget.field_145851_c = center[0]; centerTarget.field_145848_d = center[1]; centerTarget.field_145849_e = center[2];
        explorer.target = centerTarget; explorer.movingToPuzzleCenter = true; explorer.movingToRewardView = !arrival; puzzleCenterArrivalPending = false;
        // Older route, entrance and search state is cleared so old waypoints cannot mix into this
        // path.
        explorer.cameraPitchDirection = 0; explorer.route.clear(); explorer.entranceCandidates.clear(); explorer.entranceCandidate = 0;
        explorer.digging = false; explorer.searching = false; explorer.walkingSearch = null; explorer.continuationSearch = null; explorer.segmentX = mc.field_71439_g.field_70165_t; explorer.segmentZ = mc.field_71439_g.field_70161_v;
        explorer.walkingSearch = new GroundPathfinder.Search(explorer.walkingTerrain(mc.field_71441_e), (int) Math.floor(mc.field_71439_g.field_70165_t),
                (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), (int) Math.floor(mc.field_71439_g.field_70161_v),
                center[0], center[1] + 1, center[2], LootGameSolverConfig.explorationRange);
        // Runs with a budget of 3000000. If the search does not finish, walkingSearch is kept for
        // later ticks. The center waypoint is added only when the goal was really reached, so a
        // partial path does not end at the board.
        if (explorer.walkingSearch.advance(3000000L)) { boolean completePath = explorer.walkingSearch.reachedGoal(); explorer.route.addAll(explorer.walkingSearch.path()); explorer.walkingSearch = null; if (completePath) appendPuzzleCenterWaypoint(explorer, center); }
        // The search finished with nothing to walk. The move succeeds if the player is already
        // near, the explorer may look for a dig entrance for an arrival outside a dungeon room, or
        // the move gives up. A failed reward-view move puts the target back without stopping the
        // explorer, but a failed arrival calls abandonPuzzleCenterMove.
        if (explorer.walkingSearch == null && explorer.route.isEmpty()) {
            double distance = Math.hypot(mc.field_71439_g.field_70165_t - (center[0] + .5), mc.field_71439_g.field_70161_v - (center[2] + .5));
            if (distance <= 2.5 && Math.abs(Math.floor(mc.field_71439_g.field_70121_D.field_72338_b) - center[1] - 1.0) <= 3) {
                explorer.movingToPuzzleCenter = false; explorer.target = explorer.puzzleMasterTarget; explorer.puzzleMasterTarget = null; puzzleCenterArrivalPending = true; return true;
            }
            if (distance > 2.5 || Math.abs(Math.floor(mc.field_71439_g.field_70121_D.field_72338_b) - center[1] - 1.0) > 3) {
                if (arrival && !explorer.inDungeonRoom(mc) && LootGameSolverConfig.staircaseEnabled && explorer.selectDigEntrance(mc)) { explorer.walking = true; explorer.status = explorer.digging ? "Planning board entry" : "Moving to board entrance"; return true; }
                if (!arrival) { explorer.target = explorer.puzzleMasterTarget; explorer.puzzleMasterTarget = null; explorer.movingToPuzzleCenter = false; } else abandonPuzzleCenterMove(mc, explorer); return false;
            }
        }
        // The explorer is walking while a search is still pending or waypoints remain.
        explorer.walking = explorer.walkingSearch != null || !explorer.route.isEmpty();
        if (!explorer.walking) {
            double distance = Math.hypot(mc.field_71439_g.field_70165_t - (center[0] + .5), mc.field_71439_g.field_70161_v - (center[2] + .5));
            if (distance <= 2.5 && Math.abs(Math.floor(mc.field_71439_g.field_70121_D.field_72338_b) - center[1] - 1.0) <= 3) {
                explorer.movingToPuzzleCenter = false; explorer.target = explorer.puzzleMasterTarget; explorer.puzzleMasterTarget = null; puzzleCenterArrivalPending = true; return true;
            }
            if (distance > 2.5 || Math.abs(Math.floor(mc.field_71439_g.field_70121_D.field_72338_b) - center[1] - 1.0) > 3) {
                if (arrival && !explorer.inDungeonRoom(mc) && LootGameSolverConfig.staircaseEnabled && explorer.selectDigEntrance(mc)) { explorer.walking = true; explorer.status = explorer.digging ? "Planning an entry to the board center" : "Moving to a safe board entrance"; return true; }
                if (!arrival) { explorer.target = explorer.puzzleMasterTarget; explorer.puzzleMasterTarget = null; explorer.movingToPuzzleCenter = false; } else abandonPuzzleCenterMove(mc, explorer); return false;
            }
            explorer.movingToPuzzleCenter = false; explorer.target = explorer.puzzleMasterTarget; explorer.puzzleMasterTarget = null; puzzleCenterArrivalPending = true;
        }
        explorer.status = "Moving to board center"; return true;
    }

    /**
     * Within 0.75 horizontally, with feet in the block above the chest: chest y 64 with feet y
     * 65.2 floors to 65 and passes.
     */
    public static boolean rewardViewArrived(double dx, double dz, double feetY, int chestY) { return Math.hypot(dx, dz) <= .75 && Math.floor(feetY) == chestY + 1; }
    /**
     * The fourth slot is 0 for a reward view and 2 otherwise. If the route already ends at the
     * same position, that last entry is replaced rather than added again.
     */
    public void appendPuzzleCenterWaypoint(Explorer explorer, int[] center) { int[] waypoint = new int[] { center[0], center[1] + 1, center[2], explorer.movingToRewardView ? 0 : 2 }; if (!explorer.route.isEmpty() && ExplorerGeometry.samePosition(explorer.route.get(explorer.route.size() - 1), waypoint)) explorer.route.set(explorer.route.size() - 1, waypoint); else explorer.route.add(waypoint); }

    /**
     * Uses the current target as the center, and always returns true. A null target abandons the
     * move.
     */
    public boolean reachPuzzleCenter(Minecraft mc, Explorer explorer) {
        int[] center = explorer.target == null ? null : new int[] { explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e };
        if (center == null) { abandonPuzzleCenterMove(mc, explorer); return true; }
        double dx = mc.field_71439_g.field_70165_t - (center[0] + .5), dz = mc.field_71439_g.field_70161_v - (center[2] + .5);
        double dy = mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e() - (center[1] + .5);
        double distSq = dx * dx + dy * dy + dz * dz, hDist = Math.hypot(dx, dz);
        // Reach comes from func_78757_d, or 4.0 when field_71442_b is null. Arrival needs either
        // that reach or 2.5 blocks horizontally, plus field_70122_E to be true.
        double reach = mc.field_71442_b != null ? mc.field_71442_b.func_78757_d() : 4.0;
        if ((distSq <= reach * reach || hDist <= 2.5) && mc.field_71439_g.field_70122_E) {
            explorer.target = explorer.puzzleMasterTarget; explorer.puzzleMasterTarget = null; explorer.movingToPuzzleCenter = false; explorer.stop(mc, "At LootGames board center"); puzzleCenterArrivalPending = true; return true;
        }
        explorer.walkingSearch = new GroundPathfinder.Search(explorer.walkingTerrain(mc.field_71441_e), (int) Math.floor(mc.field_71439_g.field_70165_t),
                (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), (int) Math.floor(mc.field_71439_g.field_70161_v), center[0], center[2], LootGameSolverConfig.explorationRange);
        // Each call builds a new x/z-only search. If it does not finish within the budget, the
        // route is emptied and the explorer waits on the search left in walkingSearch.
        if (explorer.walkingSearch.advance(3000000L)) {
            boolean completePath = explorer.walkingSearch.reachedGoal(); explorer.route.clear(); explorer.route.addAll(explorer.walkingSearch.path()); explorer.walkingSearch = null; if (completePath) appendPuzzleCenterWaypoint(explorer, center);
            if (!explorer.route.isEmpty()) { explorer.walking = true; explorer.segmentX = mc.field_71439_g.field_70165_t; explorer.segmentZ = mc.field_71439_g.field_70161_v; explorer.status = "Moving to board center"; return true; }
            // A reward view that cannot be reached stops the explorer instead of digging.
            if (explorer.movingToRewardView) { explorer.stop(mc, "Chest view unreachable"); return true; }
            // Seeking a dry entrance turns into digging, and the current field_70461_c value is
            // stored in savedSlot first.
            if (explorer.seekingDryEntrance) { explorer.seekingDryEntrance = false; explorer.digging = true; explorer.entranceSelected = true; explorer.savedSlot = mc.field_71439_g.field_71071_by.field_70461_c; }
            if (explorer.digging) {
                // While stairStep reports progress, digging goes on. Otherwise all digging state
                // is cleared before another entrance is tried.
                if (explorer.stairStep(mc)) return true;
                explorer.digging = false; explorer.entranceSelected = false; explorer.excavationRoute.clear(); explorer.excavationSearch = null;
            }
            if (LootGameSolverConfig.staircaseEnabled && !explorer.inDungeonRoom(mc) && explorer.selectDigEntrance(mc)) { explorer.walking = true; explorer.status = explorer.digging ? "Planning an entry to the board center" : "Moving to a safe board entrance"; return true; }
            abandonPuzzleCenterMove(mc, explorer); return true;
        }
        explorer.route.clear(); explorer.walking = true; explorer.status = "Checking route to board center"; return true;
    }

    /**
     * Puts back the saved master target only if one exists, then stops the explorer with a held
     * status.
     */
    public void abandonPuzzleCenterMove(Minecraft mc, Explorer explorer) { if (explorer.puzzleMasterTarget != null) explorer.target = explorer.puzzleMasterTarget; explorer.puzzleMasterTarget = null; explorer.movingToPuzzleCenter = false; explorer.stop(mc, "Board center has no verified safe route; explorer held"); }
}
