/*
 * Manages an Explorer's saved access trail. beginAccessTrail rebinds the trail session whenever
 * the known structure changes, and recordAccessPoint appends points and asks for an unforced save.
 * reuseSavedAccessPath turns the stored points, from the nearest one onward, into the walking
 * route. clearLastCheckpoint drops the newest point, then restarts the return flow, replans an
 * active walk, or only reports a status. checkpointDistance and structureWaypoint supply display
 * values. The waypoint scan is cached in this object for up to 20 world ticks, while all other
 * state lives in the Explorer and its trail session.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.structure.ExplorerStructureDiscovery;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class ExplorerTrailCoordinator {
    /**
     * Cache for structureWaypoint's scan: the world it ran in, the world tick it ran at, and the
     * displayed position it found (null for a miss).
     */
    private World waypointScanWorld;
    private long waypointScanTick = Long.MIN_VALUE;
    private int[] waypointScanResult;

    /**
     * Does nothing until a known structure exists. The surface entry point is set only once. The
     * trail is reset only when its target differs from the known structure, so calling again for
     * the same structure keeps the points already gathered.
     */
    public void beginAccessTrail(Minecraft mc, Explorer e) {
        if (e.knownStructure == null || mc.field_71439_g == null) return;
        if (e.entrySurfacePoint == null && mc.field_71441_e != null) {
            int sy = mc.field_71441_e.func_72976_f(e.knownStructure[0], e.knownStructure[2]);
            // The entry point sits one block above the height returned for the structure's x/z
            // column.
            e.entrySurfacePoint = new int[]{e.knownStructure[0], sy + 1, e.knownStructure[2]};
        }
        if (e.trail.target == null || !ExplorerGeometry.samePosition(e.trail.target, e.knownStructure)) {
            // The outgoing trail is saved with force before it is cleared; persist still skips it
            // unless it is dirty with at least two points.
            persistAccessTrail(e, true);
            e.existingAccessChecked = false;
            e.blockedWalkNodes.clear();
            e.stallRecoveries = 0;
            e.trail.points.clear();
            // Cloned so that later changes to knownStructure leave the trail target unchanged.
            e.trail.target = e.knownStructure.clone();
            e.trail.worldId = Explorer.worldIdentity(mc);
            e.trail.dimension = mc.field_71441_e.field_73011_w.field_76574_g;
            // The trail was just emptied, so nothing is waiting to be saved.
            e.trail.dirty = false;
            e.trail.excavating = false;
        }
    }

    /**
     * Nothing happens without a trail target, or when points.add returns false for this point.
     * Otherwise the trail is marked dirty and an unforced save runs, which persist throttles to
     * one save per 10 ticks.
     */
    public void recordAccessPoint(Explorer e, int x, int y, int z) {
        if (e.trail.target == null || !e.trail.points.add(x, y, z)) return;
        e.trail.dirty = true;
        persistAccessTrail(e, false);
    }

    /**
     * force skips only the 10-tick throttle in persist; the dirty, target, world and two-point
     * checks still apply.
     */
    public void persistAccessTrail(Explorer e, boolean force) {
        e.trail.persist(force, e.ticks);
    }

    public void removePersistedTrail(Explorer e) {
        e.trail.removePersisted();
        e.trail.dirty = false;
    }

    /**
     * Walks back in along the saved trail of this target (read from the store when none is held)
     * from the trail point the player stands on; false when the player is not on a walkable trail.
     */
    public boolean reuseSavedAccessPath(Minecraft mc, Explorer e) {
        if (mc.field_71439_g == null || mc.field_71441_e == null || e.trail.target == null || e.trail.worldId == null) return false;
        // When no points are held in memory, the stored trail for this world, dimension and target
        // is loaded first.
        if (e.trail.points.size() == 0)
            for (int[] p : e.trail.store.load(e.trail.worldId, e.trail.dimension, e.trail.target[0], e.trail.target[1], e.trail.target[2])) e.trail.points.add(p[0], p[1], p[2]);
        // The floored current position is looked up with a final argument of 2; a negative index
        // means no trail point matched.
        int start = e.trail.points.nearestIndex((int) Math.floor(mc.field_71439_g.field_70165_t),
            (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), (int) Math.floor(mc.field_71439_g.field_70161_v), 2);
        // At least one point must follow start. For example, with 5 points a start of 4 (the last
        // point) leaves nothing to walk, so the method returns false.
        if (start < 0 || start >= e.trail.points.size() - 1) return false;
        List<int[]> inward = new ArrayList<>();
        for (int i = start; i < e.trail.points.size(); i++) inward.add(e.trail.points.pointAt(i));
        if (!e.savedRouteWalkable(mc, inward)) return false;
        // The saved points replace the route, and all pending searches are dropped so that only
        // the saved points are followed.
        e.route.clear(); e.route.addAll(inward);
        e.walkingSearch = null; e.continuationSearch = null; e.extendedFrom = null;
        e.walking = true; e.searching = false; e.digging = false;
        e.segmentX = mc.field_71439_g.field_70165_t; e.segmentZ = mc.field_71439_g.field_70161_v;
        e.status = "Following saved access route";
        return true;
    }

    /**
     * On open ground outside the dungeon room, this only continues the progressive search.
     * Otherwise it removes the newest trail point and then picks one of three branches: restart
     * the return, reset and replan a walk toward a target, or just set a status.
     */
    public void clearLastCheckpoint(Minecraft mc, Explorer e) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        boolean onSurfaceOutsideRoom = !e.insideDungeonRoom(mc) && mc.field_71441_e.func_72937_j(x, y, z);
        if (onSurfaceOutsideRoom) {
            // On open ground outside the room, continue the search instead of returning.
            e.continueProgressiveSearch(mc, true);
            return;
        }
        boolean removed = e.trail.points.removeLast();
        if (removed) {
            e.trail.dirty = true;
            // A single remaining point can never be saved, because persist needs two, so the
            // stored copy is deleted instead.
            if (e.trail.points.size() >= 2)
                persistAccessTrail(e, true);
            else
                removePersistedTrail(e);
        }
        if (e.returning || e.returnAvailable) {
            // Read once and passed to both return attempts.
            boolean resumeSearch = e.resumeSearchAfterReturn;
            e.route.clear();
            e.clearChestPitSearch();
            e.returnJoinSearch = null;
            e.returnTrailRoute = null;
            // The chest-pit return is tried first, the saved return (with limit 128) only if that
            // fails, and retryExitLater only if both fail.
            if (!e.startChestPitReturn(mc, resumeSearch) && !e.startSavedReturn(mc, resumeSearch, 128))
                e.retryExitLater(mc);
        } else if (e.walking && e.target != null) {
            e.route.clear();
            e.walkingSearch = null;
            e.continuationSearch = null;
            e.extendedFrom = null;
            e.excavationSearch = null;
            e.excavationRoute.clear();
            e.stalled = 0;
            // With lastDistance reset to MAX_VALUE, the next measured distance always compares as
            // smaller.
            e.lastDistance = Double.MAX_VALUE;
            if (!e.digging) e.plan(mc);
            e.status = "Checkpoint cleared; replanning";
        } else
            e.status = removed ? "Last saved checkpoint cleared" : "No checkpoint to clear";
    }

    /**
     * Returns the rounded horizontal distance to a block centre (+0.5). The block is the first
     * present of: the search point, target or return point while the coordinator is active; then
     * the target, the known structure, or the last route point. The result is 0 when none applies.
     * For example, standing at 10.5,10.5 with a target at 13,14 gives hypot(3,4) = 5.
     */
    public int checkpointDistance(Minecraft mc, Explorer e) {
        if (mc == null || mc.field_71439_g == null) return 0;
        double px = mc.field_71439_g.field_70165_t;
        double pz = mc.field_71439_g.field_70161_v;
        if (e.baritoneCoordinator != null && e.baritoneCoordinator.active()) {
            if (e.baritoneCoordinator.searchMove)
                return (int) Math.round(Math.hypot(px - (e.baritoneCoordinator.searchX + 0.5), pz - (e.baritoneCoordinator.searchZ + 0.5)));
            if (e.target != null)
                return (int) Math.round(Math.hypot(px - (e.target.field_145851_c + 0.5), pz - (e.target.field_145849_e + 0.5)));
            if (e.baritoneCoordinator.returnPoint != null)
                return (int) Math.round(Math.hypot(px - (e.baritoneCoordinator.returnPoint[0] + 0.5), pz - (e.baritoneCoordinator.returnPoint[2] + 0.5)));
        }
        if (e.target != null) return (int) Math.round(Math.hypot(px - (e.target.field_145851_c + 0.5), pz - (e.target.field_145849_e + 0.5)));
        if (e.knownStructure != null) return (int) Math.round(Math.hypot(px - (e.knownStructure[0] + 0.5), pz - (e.knownStructure[2] + 0.5)));
        if (!e.route.isEmpty()) {
            int[] last = e.route.get(e.route.size() - 1);
            return (int) Math.round(Math.hypot(px - (last[0] + 0.5), pz - (last[2] + 0.5)));
        }
        return 0;
    }

    /**
     * Returns null during room work, during searches, and when a target is set but no structure is
     * known. A known structure is returned directly; otherwise the scan result is used. Every
     * returned array is a clone, so callers cannot change the cache.
     */
    public int[] structureWaypoint(Minecraft mc, Explorer e) {
        if (e.roomWorkActive) return null;
        if (e.searching || e.baritoneCoordinator.searchMove) return null;
        if (e.knownStructure != null) return ExplorerStructureDiscovery.displayedPosition(mc, e.knownStructure);
        if (e.target != null) return null;
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return null;
        long now = mc.field_71441_e.func_82737_E();
        // Reuse needs the same world and a tick that has not gone backwards. For example, a scan
        // at tick 100 is reused for ticks 100 to 119, and tick 120 rescans.
        if (waypointScanWorld == mc.field_71441_e && now >= waypointScanTick && now - waypointScanTick < 20L)
            return waypointScanResult == null ? null : waypointScanResult.clone();
        waypointScanWorld = mc.field_71441_e;
        waypointScanTick = now;
        TileEntity found = ExplorerStructureDiscovery.find(mc, e.savedFinder, e.solvedStructures, e.blockedStructures, Explorer.worldIdentity(mc));
        if (found == null) {
            // Misses are cached too, so empty scans also run at most once per 20 ticks.
            waypointScanResult = null;
            return null;
        }
        int[] p = new int[]{found.field_145851_c, found.field_145848_d, found.field_145849_e};
        // waypointLabelY is updated only when a structure is found.
        e.waypointLabelY = ExplorerStructureDiscovery.labelHeight(mc, found);
        waypointScanResult = ExplorerStructureDiscovery.displayedPosition(mc, p);
        return waypointScanResult == null ? null : waypointScanResult.clone();
    }

    public void prepareRewardCollection(Minecraft mc, Explorer e, int[] center) {
        // Any walk or active move is stopped first, even when center is null and nothing else
        // happens.
        if (e.walking || e.baritoneCoordinator.active()) e.stop(mc, "Reward collection started");
        if (mc == null || mc.field_71441_e == null || center == null) return;

        // Drop all movement targets and treat the reward centre as the known structure.
        e.target = null;
        e.puzzleMasterTarget = null;
        e.movingToPuzzleCenter = false;
        e.movingToRewardView = false;
        e.knownStructure = center.clone();

        // Clearing the trail target makes beginAccessTrail start a fresh trail.
        e.trail.target = null;
        beginAccessTrail(mc, e);
    }
}
