/*
 * Runs a per-tick state machine that drives the Baritone bridge on explorer.baritoneNavigation
 * through its moves: swimming to a dry entrance, climbing to the surface, returning to a saved
 * point, exploring search waypoints, walking to a LootGame structure and stepping onto the board
 * center. Public flags select the mode, and tick checks them in a fixed priority: shore, surface,
 * return/resume, search, structure, center. Starting a route is retried while the bridge answers
 * BUSY and given up after 40 ticks. Stalls and failures lead to replanning or to fallbacks on
 * Explorer. begin* methods or Explorer set the flags, tick must be called every client tick, and
 * reset clears everything.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.world.World;

/**
 * Owns no thread or timer; every counter here advances only when tick is called, so all tick
 * limits below are counts of tick calls.
 */
public final class BaritoneTransitCoordinator {
    public boolean centerMove;
    public boolean structureMove;
    public boolean preRouting;
    /**
     * searchHandoff means a route start is still owed. searchNext picks what it starts: the
     * horizontal waypoint (searchX, searchZ) when true, the structure approach to explorer.target
     * when false.
     */
    public boolean searchMove, searchHandoff, searchNext, returnMove, returnWaiting, resumeSearch, surfaceMove, shoreMove;
    /**
     * Holds a private copy made in beginShoreMove, so later changes to the caller's array do not
     * move the goal.
     */
    private int[] shoreGoal;
    /**
     * Counts ticks spent near the shore goal while field_70122_E is false; at most 20 are waited
     * out.
     */
    private int shoreArrivalWait;
    private boolean surfaceWaiting, surfaceSolved;
    /**
     * surfaceWait counts BUSY start answers (limit 40). surfaceStallTicks counts ticks without 0.5
     * blocks of movement (limit 160).
     */
    private int surfaceWait, surfaceStallTicks;
    /**
     * Position mark for stall detection; it is reset whenever the entity has moved at least 0.5
     * blocks from it.
     */
    private double surfaceLastX, surfaceLastY, surfaceLastZ;
    private int[] surfaceGoal;
    public boolean returnSolved;
    public int returnWait;
    public int[] returnPoint;
    public World returnWorld;
    public int searchX, searchZ, searchTicks, handoffTicks;
    /**
     * Shared by the surface, search and structure branches. In the surface branch it is also the
     * skip count passed to findSurfaceGoal, so each failure selects the next candidate.
     */
    private int routeFailures;
    private int rewardViewStalled;
    /**
     * Horizontal mark for the reward-view approach; rewardViewStalled counts ticks since the
     * entity last moved 0.3 blocks from it.
     */
    private double rewardViewX, rewardViewZ;
    public boolean breaking;
    /**
     * Copy of the bridge's current route, refreshed every second tick while a route runs and
     * cleared when routing ends.
     */
    public final List<int[]> routePreview = new ArrayList<>();
    public int previewTick;

    /**
     * Clears every mode flag, counter, goal and the preview. surfaceSolved, the surface position
     * mark and the reward-view mark are left as they are; the surface mark is set again in
     * beginSurfaceExit.
     */
    public void reset() {
        centerMove=false; rewardViewStalled=0; structureMove=false; preRouting=false; searchMove=false; searchHandoff=false; searchNext=false;
        returnMove=false; returnWaiting=false; resumeSearch=false; surfaceMove=false; shoreMove=false; shoreGoal=null; shoreArrivalWait=0; surfaceWaiting=false; surfaceWait=0; surfaceStallTicks=0; surfaceGoal=null;
        returnSolved=false; returnWait=0; returnPoint=null; returnWorld=null; searchX=searchZ=searchTicks=handoffTicks=routeFailures=0;
        breaking=false; routePreview.clear(); previewTick=0;
    }
    /**
     * preRouting, searchHandoff and searchNext are not checked because they only matter while
     * their parent mode flag is set.
     */
    public boolean active() { return centerMove||structureMove||searchMove||returnMove||returnWaiting||resumeSearch||surfaceMove||shoreMove; }

    /** A surface exit is needed inside a room or wherever the sky is not visible. */
    public static boolean needsSurfaceExit(boolean insideRoom, boolean canSeeSky) { return insideRoom || !canSeeSky; }
    /**
     * Treats the exit as following a solved puzzle; that value reaches continueProgressiveSearch
     * once the surface is reached.
     */
    public boolean beginSurfaceExit(Minecraft mc, Explorer explorer) { return beginSurfaceExit(mc, explorer, true); }
    /**
     * Returns false and changes nothing when findSurfaceGoal finds no candidate. Otherwise it sets
     * surfaceWaiting so the next tick issues the route start, and marks the current position as
     * the stall reference.
     */
    public boolean beginSurfaceExit(Minecraft mc, Explorer explorer, boolean solved) {
        surfaceGoal = findSurfaceGoal(mc, 0); if (surfaceGoal == null) return false;
        surfaceSolved = solved; surfaceMove = true; surfaceWaiting = true; surfaceWait = surfaceStallTicks = 0; surfaceLastX = mc.field_71439_g.field_70165_t; surfaceLastY = mc.field_71439_g.field_70163_u; surfaceLastZ = mc.field_71439_g.field_70161_v; routeFailures = 0;
        explorer.walking = true; explorer.searching = false; explorer.status = "Finding a safe route to the surface"; return true;
    }
    /**
     * Returns the (skip+1)-th acceptable column, or null. Rings of radius 0, 2, …, 16 are scanned
     * on a 2-block grid. Ring r holds 4r cells (8 at r=2), so 17×17 = 289 cells are tried at most.
     * A column qualifies when it is loaded and its func_72976_f height y lies in 1..253. It must
     * also pass func_72937_j and ExplorerTerrain.solidCheckpoint. skip=0 gives the nearest
     * candidate, skip=2 the third.
     */
    private static int[] findSurfaceGoal(Minecraft mc, int skip) {
        int px = (int) Math.floor(mc.field_71439_g.field_70165_t), pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
        for (int radius = 0; radius <= 16; radius += 2) for (int dx = -radius; dx <= radius; dx += 2) for (int dz = -radius; dz <= radius; dz += 2) {
            // Keeps only cells whose larger offset equals the radius, so each ring is the border
            // of its square and no cell is tested twice.
            if (radius != 0 && Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
            int x = px + dx, z = pz + dz; if (!mc.field_71441_e.func_72899_e(x, 64, z)) continue;
            int y = mc.field_71441_e.func_72976_f(x, z);
            if (y <= 0 || y >= 254 || !mc.field_71441_e.func_72937_j(x, y, z) || !ExplorerTerrain.solidCheckpoint(mc.field_71441_e, x, y, z)) continue;
            // skip is only decremented for columns that qualify, so rejected columns do not use up
            // the skip count.
            if (skip-- > 0) continue; return new int[]{x, y, z};
        }
        return null;
    }

    /** Saves the player's feet position and world as the return point. */
    public void rememberReturnPoint(Minecraft mc) { returnPoint = mc.field_71439_g == null ? null : new int[]{(int) Math.floor(mc.field_71439_g.field_70165_t), (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), (int) Math.floor(mc.field_71439_g.field_70161_v)}; returnWorld = mc.field_71441_e; }

    /**
     * Does not set explorer.walking or touch the bridge; the shore branch of tick picks this up on
     * the next call.
     */
    public void beginShoreMove(int[] goal) { shoreGoal = goal.clone(); shoreArrivalWait = 0; shoreMove = true; }

    /**
     * The caller learns whether this tick was claimed. Most branches return true. false comes when
     * no mode is active, when a shore arrival starts excavation, or when a branch resets after
     * losing its world or entity. The shore branch can also end with false, depending on
     * findDryEntrance.
     */
    public boolean tick(Minecraft mc, Explorer explorer) {
        // breaking is only true while a mode is active, so a bridge left breaking outside these
        // modes does not show here.
        breaking = active() && explorer.baritoneNavigation.isBreaking();
        // The overlay, sprint and preview work below runs only while a mode is active and the
        // bridge reports RUNNING.
        if (active() && explorer.baritoneNavigation.state() == BaritoneNavigationBridge.State.RUNNING) {
            explorer.baritoneNavigation.renderOverlay(LootGameSolverConfig.showOverlay);
            if (mc.field_71439_g != null) {
                // Sprint is wanted only when func_70090_H and func_70093_af are both false and
                // func_75116_a on func_71024_bL is above 6.
                boolean wantSprint = !mc.field_71439_g.func_70090_H() && !mc.field_71439_g.func_70093_af() && mc.field_71439_g.func_71024_bL().func_75116_a() > 6;
                explorer.baritoneNavigation.setSprinting(wantSprint);
                if (wantSprint) {
                    mc.field_71439_g.func_70031_b(true);
                    // Besides setting the sprint flag, the key bound to field_151444_V is held
                    // down through KeyBinding.func_74510_a.
                    if (mc.field_71474_y != null && mc.field_71474_y.field_151444_V != null) KeyBinding.func_74510_a(mc.field_71474_y.field_151444_V.func_151463_i(), true);
                }
            }
            // previewTick only advances once the preview is non-empty, because the empty check
            // short-circuits; after the first fill, copies happen on even counts.
            if (routePreview.isEmpty() || ++previewTick % 2 == 0) { routePreview.clear(); routePreview.addAll(explorer.baritoneNavigation.route()); }
            // Status priority mirrors the branch order below; searchHandoff phases keep whatever
            // status the search branch set.
            if (shoreMove) explorer.status = "Swimming to a dry entrance";
            else if (surfaceMove || returnMove) explorer.status = "Ascending to Surface";
            else if (structureMove) explorer.status = preRouting ? "Pre-routing to Puzzle" : "Walking to LootGame";
            else if (centerMove) explorer.status = "Moving to board center";
            else if (searchMove) explorer.status = "Exploring for structures";
        } else if (!routePreview.isEmpty()) {
            // A non-empty preview shows that routing was running last tick, so sprint and the held
            // key are released only once, on the tick routing stops.
            routePreview.clear();
            explorer.baritoneNavigation.setSprinting(false);
            if (mc.field_71474_y != null && mc.field_71474_y.field_151444_V != null) KeyBinding.func_74510_a(mc.field_71474_y.field_151444_V.func_151463_i(), false);
        }
        if (shoreMove) {
            // Losing the entity, world, goal or explorer's world ends the shore move but still
            // claims the tick.
            if (mc.field_71439_g == null || mc.field_71441_e == null || explorer.world != mc.field_71441_e || shoreGoal == null) { explorer.baritoneNavigation.stop(); shoreMove = false; explorer.walking = false; return true; }
            int x = (int) Math.floor(mc.field_71439_g.field_70165_t), y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), z = (int) Math.floor(mc.field_71439_g.field_70161_v);
            boolean near = nearShoreGoal(x, y, z, shoreGoal);
            // Arrival needs all of these at the floored feet cell: near the goal, field_70122_E
            // true, func_70090_H false, ExplorerTerrain.dryShore and ExplorerTerrain.safe.
            // Returning false after excavation starts lets the caller go on handling this tick.
            if (near && mc.field_71439_g.field_70122_E && !mc.field_71439_g.func_70090_H() && ExplorerTerrain.dryShore(mc.field_71441_e, x, y, z) && ExplorerTerrain.safe(mc.field_71441_e, x, y, z)) {
                explorer.baritoneNavigation.stop(); shoreMove = false; shoreGoal = null;
                if (explorer.excavationPlanner.beginDiggingAtCurrentPosition(mc, explorer)) { explorer.walking = true; explorer.searching = false; return false; }
                explorer.stop(mc, "Unable to start excavation from the dry entrance"); return true;
            }
            // While the bridge is still routing, the shore move just waits.
            if (explorer.baritoneNavigation.state() == BaritoneNavigationBridge.State.RUNNING) return true;
            // When near but field_70122_E is still false, up to 20 ticks are waited. The counter
            // is never lowered during the move, so the 20 ticks are counted over the whole shore
            // move.
            if (near && !mc.field_71439_g.field_70122_E && ++shoreArrivalWait <= 20) return true;
            explorer.baritoneNavigation.stop(); shoreMove = false; shoreGoal = null;
            if (!explorer.findDryEntrance(mc)) { explorer.stop(mc, "No safe route to a dry entrance"); return true; }
            // Returns the shoreMove flag as it stands after findDryEntrance, so the result shows
            // whether a shore move is active again.
            return shoreMove;
        }
        if (surfaceMove) {
            // Unlike the shore branch, this resets every mode and returns false.
            if (mc.field_71439_g == null || mc.field_71441_e == null || explorer.world != mc.field_71441_e) { explorer.baritoneNavigation.stop(); reset(); explorer.walking = false; return false; }
            int x = (int) Math.floor(mc.field_71439_g.field_70165_t), y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), z = (int) Math.floor(mc.field_71439_g.field_70161_v);
            // Success is being outside a dungeon room with func_72937_j true at the feet cell.
            // returnWorld is set to the current world so the resume branch's world check passes.
            // surfaceSolved is handed on as returnSolved.
            if (!explorer.insideDungeonRoom(mc) && mc.field_71441_e.func_72937_j(x, y, z)) { explorer.baritoneNavigation.stop(); surfaceMove = false; resumeSearch = true; returnWorld = mc.field_71441_e; returnSolved = surfaceSolved; returnWait = 0; explorer.status = "On the surface; preparing the next search"; return true; }
            if (surfaceWaiting) {
                // The start is retried every tick until STARTED; BUSY is waited on for up to 40
                // ticks.
                BaritoneNavigationBridge.Start started = explorer.baritoneNavigation.start(surfaceGoal[0], surfaceGoal[1], surfaceGoal[2]);
                if (started == BaritoneNavigationBridge.Start.STARTED) surfaceWaiting = false;
                else if (started != BaritoneNavigationBridge.Start.BUSY || ++surfaceWait > 40) {
                    // Any other answer, or the timeout, advances routeFailures and uses it as the
                    // skip count. The first replan (routeFailures 1) takes the second-nearest
                    // candidate.
                    surfaceWait = 0; surfaceGoal = findSurfaceGoal(mc, ++routeFailures);
                    // When the skip runs past the last candidate, the count wraps to 0 and the
                    // nearest column is tried again.
                    if (surfaceGoal == null) { routeFailures = 0; surfaceGoal = findSurfaceGoal(mc, 0); }
                    if (surfaceGoal == null) { surfaceMove = false; explorer.stop(mc, "No safe surface destination found"); }
                    else explorer.status = "Replanning the surface route";
                }
                return true;
            }
            double dx = mc.field_71439_g.field_70165_t - surfaceLastX, dy = mc.field_71439_g.field_70163_u - surfaceLastY, dz = mc.field_71439_g.field_70161_v - surfaceLastZ;
            // 0.25 is 0.5 squared. A move of 0.3, 0.3, 0.2 gives 0.22 and counts as idle, unless
            // surfaceIdleTicks sees the bridge breaking blocks.
            if (dx * dx + dy * dy + dz * dz >= .25) { surfaceLastX = mc.field_71439_g.field_70165_t; surfaceLastY = mc.field_71439_g.field_70163_u; surfaceLastZ = mc.field_71439_g.field_70161_v; surfaceStallTicks = 0; }
            else surfaceStallTicks = surfaceIdleTicks(surfaceStallTicks, explorer.baritoneNavigation.isBreaking());
            // Waiting continues while the route runs and fewer than 160 idle ticks have built up.
            if (explorer.baritoneNavigation.state() == BaritoneNavigationBridge.State.RUNNING && surfaceStallTicks < 160) return true;
            explorer.baritoneNavigation.stop(); surfaceStallTicks = 0; surfaceGoal = findSurfaceGoal(mc, ++routeFailures);
            // Start failures and stalls both raise routeFailures, so three of either kind, or no
            // candidate, end the surface move. Fallbacks are then tried in order: a room-exit
            // search (only inside a dungeon room), a saved return with argument 128, and staircase
            // digging when enabled. If none applies, the explorer stops.
            if (surfaceGoal == null || routeFailures >= 3) { surfaceMove = false; if (explorer.insideDungeonRoom(mc) && explorer.startRoomExitSearch(mc)) return true; if (explorer.startSavedReturn(mc, true, 128)) return true; if (LootGameSolverConfig.staircaseEnabled && explorer.beginDiggingToSurface(mc)) return true; explorer.stop(mc, "No safe surface route found"); return true; }
            // Otherwise the new goal goes back through the start-retry step on the next tick.
            surfaceWaiting = true; surfaceWait = 0; explorer.status = "Replanning the surface route";
            return true;
        }
        if (returnWaiting || returnMove || resumeSearch) {
            // After reset no later flag is set, so this path falls through to the final return
            // false.
            if (mc.field_71439_g == null || mc.field_71441_e == null || returnWorld != mc.field_71441_e) { explorer.baritoneNavigation.stop(); reset(); explorer.walking = false; explorer.returning = false; }
            else if (resumeSearch) {
                // returnWait counts to 3, so the search resumes on the third tick; returnSolved is
                // passed on unchanged.
                if (++returnWait >= 3) { resumeSearch = false; returnPoint = null; returnWorld = null; explorer.continueProgressiveSearch(mc, returnSolved); }
                return true;
            } else if (returnWaiting) {
                BaritoneNavigationBridge.Start started = explorer.baritoneNavigation.start(returnPoint[0], returnPoint[1], returnPoint[2]);
                if (started == BaritoneNavigationBridge.Start.STARTED) { returnWaiting = false; returnMove = true; }
                else if (started != BaritoneNavigationBridge.Start.BUSY || ++returnWait > 40) { returnWaiting = false; resumeSearch = true; returnWait = 0; explorer.status = "Continuing exploration"; }
                return true;
            } else {
                // Horizontal distance to the center of the return block; a null returnPoint counts
                // as distance 0.
                double d = returnPoint == null ? 0 : Math.hypot(mc.field_71439_g.field_70165_t - returnPoint[0] - .5, mc.field_71439_g.field_70161_v - returnPoint[2] - .5);
                boolean onSurface = mc.field_71441_e.func_72937_j(
                        (int) Math.floor(mc.field_71439_g.field_70165_t), (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), (int) Math.floor(mc.field_71439_g.field_70161_v));
                // Any one of these ends the return: func_72937_j true at the feet cell;
                // field_70122_E true within 2.5 blocks horizontally and 2 vertically of the point;
                // or the bridge completed within 4 blocks.
                boolean arrived = onSurface
                        || (mc.field_71439_g.field_70122_E && d <= 2.5 && Math.abs(mc.field_71439_g.field_70121_D.field_72338_b - returnPoint[1]) <= 2)
                        || (explorer.baritoneNavigation.completed() && d <= 4.0);
                if (arrived) {
                    explorer.baritoneNavigation.stop(); returnMove = false; resumeSearch = true; returnWait = 0; explorer.walking = false; explorer.returning = false;
                    // entrySurfacePoint is cleared only on arrival, not when the route stops short
                    // below.
                    explorer.entrySurfacePoint = null;
                } else if (explorer.baritoneNavigation.state() != BaritoneNavigationBridge.State.RUNNING) {
                    // A route that ended without arriving still moves on to resuming the search.
                    returnMove = false; resumeSearch = true; returnWait = 0; explorer.status = "Continuing exploration";
                }
                return true;
            }
        }
        if (searchMove) {
            // With no return here, control falls through to the structure and center checks.
            if (explorer.world != mc.field_71441_e || mc.field_71439_g == null || mc.field_71441_e == null) { explorer.baritoneNavigation.stop(); searchMove = false; explorer.walking = false; }
            else {
                double dx = searchX + .5 - mc.field_71439_g.field_70165_t;
                double dz = searchZ + .5 - mc.field_71439_g.field_70161_v;
                // atan2 gives degrees from the x axis, and subtracting 90 turns that into this
                // yaw. A target straight along +z (dx 0, dz 5) gives 90 − 90 = 0, and one along +x
                // gives −90.
                float yaw = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90;
                explorer.look(yaw, 0);
                // Scan for structures every ten ticks while no handoff is pending.
                if (!searchHandoff && ++searchTicks % 10 == 0) {
                    explorer.scan(mc);
                    // The return point is saved before routing, so the later return goes back to
                    // where the structure was seen.
                    if (explorer.target != null) { explorer.baritoneNavigation.stop(); searchMove = false; searchHandoff = false; rememberReturnPoint(mc); explorer.routeToStructure(mc); return true; }
                }
                if (searchHandoff) {
                    // The start answer is taken from the bridge call chosen by searchNext.
                    BaritoneNavigationBridge.Start started = searchNext
                            ? explorer.baritoneNavigation.startHorizontal(searchX, searchZ)
                            : explorer.baritoneNavigation.startStructureApproach(explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e);
                    // A started waypoint keeps the search going. A started structure approach
                    // switches to structureMove and saves the return point.
                    if (started == BaritoneNavigationBridge.Start.STARTED) {
                        searchHandoff = false;
                        if (searchNext) { searchNext = false; explorer.status = "Exploring for structures"; }
                        else { searchMove = false; rememberReturnPoint(mc); structureMove = true; explorer.searching = false; explorer.status = "Walking to LootGame"; }
                    } else if (started != BaritoneNavigationBridge.Start.BUSY || ++handoffTicks > 40) {
                        // On failure or a 40-tick timeout the search is rotated. If no next
                        // waypoint exists, searchHandoff stays false and the bridge-state check
                        // below takes over on later ticks.
                        searchHandoff = false; explorer.rotateSearch(mc); int[] n = explorer.search == null ? null : explorer.search.next();
                        if (n != null) { searchX = n[0]; searchZ = n[1]; searchNext = true; searchHandoff = true; handoffTicks = 0; }
                        explorer.status = "Replanning search";
                    }
                    return true;
                }
                if (explorer.baritoneNavigation.state() != BaritoneNavigationBridge.State.RUNNING) {
                    double d = Math.hypot(mc.field_71439_g.field_70165_t - searchX - .5, mc.field_71439_g.field_70161_v - searchZ - .5);
                    // Arrival is a completed route within 4 blocks, or being within 2.5 blocks
                    // whatever the route state.
                    boolean arrived = (explorer.baritoneNavigation.completed() && d <= 4.0) || d <= 2.5;
                    explorer.baritoneNavigation.stop();
                    if (arrived) {
                        explorer.scan(mc);
                        if (explorer.target != null) { searchMove = false;searchHandoff=false; rememberReturnPoint(mc);explorer.routeToStructure(mc); }
                        else {
                            // When the current search has no next waypoint, it is rotated once and
                            // asked again.
                            int[] n = explorer.search == null ? null : explorer.search.next(); if (n == null) { explorer.rotateSearch(mc); n = explorer.search == null ? null : explorer.search.next(); }
                            if (n != null) { searchX = n[0]; searchZ = n[1]; searchNext = true; searchHandoff = true; handoffTicks = 0; routeFailures = 0; }
                        }
                    } else if (d <= 4.0 || ++routeFailures > 12) {
                        routeFailures = 0; explorer.rotateSearch(mc); int[] n = explorer.search == null ? null : explorer.search.next();
                        if (n != null) { searchX = n[0]; searchZ = n[1]; searchNext = true; searchHandoff = true; handoffTicks = 0; }
                    } else { searchNext = true; searchHandoff = true; handoffTicks = 0; explorer.status = "Exploring for structures"; }
                }
                return true;
            }
        }
        if (structureMove) {
            if (explorer.world != mc.field_71441_e || mc.field_71439_g == null || mc.field_71441_e == null) { explorer.baritoneNavigation.stop(); structureMove = false;preRouting=false; explorer.walking = false; }
            else {
                // The target's coordinates are copied before explorer.stop runs. knownStructure
                // and puzzleArrivalPending are set after it.
                if (explorer.target != null && explorer.reachableBoard(mc)) {
                    int[] arrivedAt = new int[]{explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e};
                    explorer.baritoneNavigation.stop(); structureMove = false; preRouting = false; explorer.stop(mc, "Arrived at LootGame; opening puzzle");
                    explorer.knownStructure = arrivedAt; explorer.puzzleArrivalPending = true;
                }
                else if (preRouting && explorer.target != null) {
                    double d = Math.hypot(mc.field_71439_g.field_70165_t - explorer.target.field_145851_c - .5, mc.field_71439_g.field_70161_v - explorer.target.field_145849_e - .5);
                    // Pre-routing only goes horizontally. Within 6 blocks, or once that route
                    // completes, the full structure approach takes over.
                    if (d <= 6 || explorer.baritoneNavigation.completed()) {
                        preRouting = false; explorer.baritoneNavigation.stop();
                        // When func_70090_H is true and a dry entrance is found, control passes to
                        // the shore flow instead.
                        if (mc.field_71439_g.func_70090_H() && explorer.findDryEntrance(mc)) { structureMove = false; explorer.walking = true; explorer.searching = false; return true; }
                        BaritoneNavigationBridge.Start started = explorer.baritoneNavigation.startStructureApproach(explorer.target.field_145851_c, explorer.target.field_145848_d, explorer.target.field_145849_e);
                        if (started == BaritoneNavigationBridge.Start.STARTED) explorer.status = "Walking to LootGame";
                        else if (LootGameSolverConfig.staircaseEnabled && explorer.selectDigEntrance(mc)) { structureMove = false; explorer.walking = true; explorer.searching = false; }
                        else { structureMove = false; explorer.routeToStructure(mc); }
                    } else if (explorer.baritoneNavigation.state() != BaritoneNavigationBridge.State.RUNNING) {
                        // The start answer is ignored; if it fails the bridge stays idle and the
                        // start is tried again next tick.
                        explorer.baritoneNavigation.startHorizontal(explorer.target.field_145851_c, explorer.target.field_145849_e);
                    }
                }
                else if (explorer.baritoneNavigation.state() != BaritoneNavigationBridge.State.RUNNING) {
                    explorer.baritoneNavigation.stop(); structureMove = false; preRouting = false;
                    // Up to three restarts of routeToStructure are tried before giving up on
                    // walking there.
                    if (explorer.target != null && ++routeFailures <= 3) explorer.routeToStructure(mc);
                    else {
                    routeFailures = 0;
                    if (explorer.target != null && LootGameSolverConfig.staircaseEnabled && explorer.selectDigEntrance(mc)) { explorer.walking = true; explorer.searching = false; }
                    else { explorer.target = null; explorer.rotateSearch(mc); searchMove = true; searchNext = true; searchHandoff = true; handoffTicks = 0; explorer.status = "Exploring for structures"; }
                    }
                }
                return true;
            }
        }
        if (centerMove) {
            if (explorer.world != mc.field_71441_e || mc.field_71439_g == null || mc.field_71441_e == null) { explorer.baritoneNavigation.stop(); centerMove = false; explorer.walking = false; }
            else {
                if (explorer.movingToRewardView) {
                    double dx = mc.field_71439_g.field_70165_t - rewardViewX, dz = mc.field_71439_g.field_70161_v - rewardViewZ;
                    // 0.3 blocks of horizontal movement resets the mark. 160 ticks without it stop
                    // the explorer so another view position can be chosen.
                    if (rewardApproachProgress(dx, dz)) { rewardViewX = mc.field_71439_g.field_70165_t; rewardViewZ = mc.field_71439_g.field_70161_v; rewardViewStalled = 0; }
                    else if (++rewardViewStalled >= 160) { rewardViewStalled = 0; centerMove = false; explorer.stop(mc, "Reward chest approach stalled; trying another position"); return true; }
                } else rewardViewStalled = 0;
                if (explorer.target == null) { centerMove = false; explorer.stop(mc, "Board center target lost"); return true; }
                double d = Math.hypot(mc.field_71439_g.field_70165_t - explorer.target.field_145851_c - .5, mc.field_71439_g.field_70161_v - explorer.target.field_145849_e - .5);
                // The reward view needs 0.75 blocks and the board center 1.5, with the floored
                // feet level within 2 of target y+1. Target y 64 and feet 65.3 give 65 − 65 = 0. A
                // completed route allows 1.0 or 2.2 instead.
                boolean arrived = explorer.target != null && ((d<=(explorer.movingToRewardView?.75:1.5)&&Math.abs(Math.floor(mc.field_71439_g.field_70121_D.field_72338_b)-explorer.target.field_145848_d-1)<=2)||(explorer.baritoneNavigation.completed()&&d<=(explorer.movingToRewardView?1.0:2.2)));
                // The pending flag is set after explorer.stop.
                if (arrived) { explorer.baritoneNavigation.stop(); centerMove = false; explorer.stop(mc, "At LootGames board center"); explorer.puzzleCenter.puzzleCenterArrivalPending = true; }
                else if (explorer.baritoneNavigation.state() != BaritoneNavigationBridge.State.RUNNING) { explorer.baritoneNavigation.stop(); centerMove = false; explorer.stop(mc, "Baritone could not reach the board center"); }
                return true;
            }
        }
        // Reached when no mode flag claimed the tick.
        return false;
    }

    /** True when the horizontal movement since the last mark is at least 0.3 blocks. */
    public static boolean rewardApproachProgress(double dx, double dz) { return dx * dx + dz * dz >= .09; }
    /** True within one block horizontally (diagonals included) and one block vertically of the goal. */
    public static boolean nearShoreGoal(int x, int y, int z, int[] goal) {
        // dx² + dz² ≤ 2 lets in offsets such as (1, 1) = 2 but not (2, 0) = 4.
        int dx = x - goal[0], dz = z - goal[2]; return dx * dx + dz * dz <= 2 && Math.abs(y - goal[1]) <= 1;
    }
    /** Breaking blocks counts as progress, so the idle counter restarts. */
    public static int surfaceIdleTicks(int ticks, boolean breaking) { return breaking ? 0 : ticks + 1; }
}
