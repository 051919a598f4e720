/*
 * Holds the whole explorer state as public mutable fields and shares it with a set of coordinator,
 * planner and navigator objects. Most methods here pass the Minecraft instance and this object on
 * to one of them. Each call to tick() runs a fixed chain: session checks, recovery, pending
 * searches and the route retry back-off. It then extends and inspects the route, advances any
 * budgeted excavation search, and either handles an empty route or moves along it. stop() is the
 * common teardown for route, mining, room, return and Baritone state, so callers that need a
 * target or position afterwards capture it first.
 */
package com.ralsato.lootgamesolver.explorer;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.client.storage.InventoryToolTransfer;
import com.ralsato.lootgamesolver.client.ui.StatusText;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.excavation.BlockPlacer;
import com.ralsato.lootgamesolver.explorer.excavation.ExcavationPathfinder;
import com.ralsato.lootgamesolver.explorer.excavation.ExcavationPlanner;
import com.ralsato.lootgamesolver.explorer.excavation.ExcavationTerrain;
import com.ralsato.lootgamesolver.explorer.excavation.ExplorerMiningDriver;
import com.ralsato.lootgamesolver.explorer.excavation.FallingBlockWaiter;
import com.ralsato.lootgamesolver.explorer.excavation.MiningAimGate;
import com.ralsato.lootgamesolver.explorer.excavation.MiningAttackInput;
import com.ralsato.lootgamesolver.explorer.pathfinder.BaritoneTransitCoordinator;
import com.ralsato.lootgamesolver.explorer.pathfinder.ExplorerRouteFollower;
import com.ralsato.lootgamesolver.explorer.pathfinder.ExplorerRouteNavigator;
import com.ralsato.lootgamesolver.explorer.pathfinder.ExplorerRoutePlanner;
import com.ralsato.lootgamesolver.explorer.pathfinder.ExplorerTransitCoordinator;
import com.ralsato.lootgamesolver.explorer.pathfinder.GroundPathfinder;
import com.ralsato.lootgamesolver.explorer.pathfinder.NavigationControlPolicy;
import com.ralsato.lootgamesolver.explorer.pathfinder.NavigationInput;
import com.ralsato.lootgamesolver.explorer.pathfinder.NavigationSteering;
import com.ralsato.lootgamesolver.explorer.pathfinder.OpenExitSearch;
import com.ralsato.lootgamesolver.explorer.pathfinder.ReturnNavigator;
import com.ralsato.lootgamesolver.explorer.pathfinder.WalkPathfinder;
import com.ralsato.lootgamesolver.explorer.structure.ExplorerChestPitNav;
import com.ralsato.lootgamesolver.explorer.structure.ExplorerRoomCoordinator;
import com.ralsato.lootgamesolver.explorer.structure.ExplorerRoomGeometry;
import com.ralsato.lootgamesolver.explorer.structure.ProgressiveSearch;
import com.ralsato.lootgamesolver.explorer.structure.PuzzleCenterNavigator;
import com.ralsato.lootgamesolver.explorer.structure.RoomEntry;
import com.ralsato.lootgamesolver.explorer.structure.RoomExit;
import com.ralsato.lootgamesolver.explorer.structure.SavedStructureFinder;
import com.ralsato.lootgamesolver.explorer.structure.SolvedStructureStore;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTrailCoordinator;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTrailSession;
import com.ralsato.lootgamesolver.minecraft.LootGamesBridge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/** Explorer root that coordinates navigation controllers and owns shared state. */
public class Explorer {

    /**
     * Compile-time constant; nothing in this class reads it.
     */
    public static final boolean ENABLED = true;

    /** World path followed step by step. */
    public final List<int[]> route = new ArrayList<>();
    /**
     * World handed to camera.render each frame.
     */
    public World world;
    public SavedStructureFinder savedFinder;
    public TileEntity target;
    public int ticks;
    /**
     * Stall counter that tick() zeroes when manual control is released and no tool is awaited, so
     * time spent under player control is not counted as being stuck.
     */
    public int stalled;
    public int stallRecoveries;
    /**
     * Insertion-ordered set of packed node keys that walking routes should avoid; entries are
     * added through markBlockedWalkNode.
     */
    public final Set<Long> blockedWalkNodes = new LinkedHashSet<>();
    /**
     * Starts at Double.MAX_VALUE so the first measured distance always counts as progress; tick()
     * sets it back to this value when control is handed back.
     */
    public double lastDistance = Double.MAX_VALUE;
    public boolean walking;
    public boolean digging;
    /**
     * -1 means no slot is remembered.
     */
    public int savedSlot = -1;
    public int digTicks;
    /** Tracks falling sand/gravel above a dig route; it cannot be mined before it lands. */
    public final FallingBlockWaiter fallingBlocks = new FallingBlockWaiter();
    public int toolWaitTicks;
    public boolean waitingForTool;
    public String status = "Scanning loaded terrain";
    public ProgressiveSearch search;
    public boolean searching;
    public NavigationInput navigationInput;          // synthetic movement input; stop() restores the original
    public int stairX, stairZ, stairSteps;
    public boolean seekingDryEntrance;
    public boolean entranceSelected;
    public final List<int[]> entranceCandidates = new ArrayList<>();
    public int entranceCandidate;
    /** Player position where the current route segment started. */
    public double segmentX, segmentZ;
    public final MiningAimGate miningAim = new MiningAimGate();
    public final ExplorerSustain sustain = new ExplorerSustain();
    public int settlingTicks;
    /** Budgeted search for a mining route from the end of the current route to the target. */
    public ExcavationPathfinder excavationSearch;
    public int[] roofEscapeGoal;
    /** Mining corridor taken from the finished excavation search. */
    public final List<int[]> excavationRoute = new ArrayList<>();
    public final List<int[]> rejectedSteps = new ArrayList<>();
    /** Preview of the first route steps, each tagged with whether it is in water. */
    public final List<int[]> navigationPreview = new ArrayList<>();
    /**
     * Compared by reference, not by contents, in updateRoutePreview to tell whether the route head
     * has changed since the last rebuild.
     */
    private int[] previewHead;
    /**
     * -1 can never equal a list size, so the first call to updateRoutePreview always builds the
     * preview.
     */
    private int previewSize = -1;
    public int excavationReplans;
    public int exitRecoveryTicks;
    public int exitRecoveryAttempts;
    public OpenExitSearch openExitSearch;
    public boolean followingOpenExit;
    public final ExplorerCamera camera = new ExplorerCamera();
    public int searchGoalX, searchGoalZ;
    public int[] extendedFrom;
    public int approachAttempts;
    public int[] knownStructure;
    public boolean roomWorkActive;
    public ExcavationPathfinder approachPlan;
    public int[] approachAnchor;
    public boolean approachReady;
    public final InventoryToolTransfer toolTransfer = new InventoryToolTransfer();
    public final BlockPlacer blockPlacer = new BlockPlacer(toolTransfer, camera);
    public final MiningAttackInput miningAttack = new MiningAttackInput();
    /**
     * Long.MIN_VALUE is used as the value for no current mining target.
     */
    public long miningTarget = Long.MIN_VALUE;
    /**
     * -1 means no mining slot is selected.
     */
    public int miningSlot = -1;
    public int aimTicks;
    /**
     * Access trails are kept under config/lootgamesolver in the game directory that the client
     * instance reports.
     */
    public final ExplorerTrailSession trail = new ExplorerTrailSession(new File(new File(Minecraft.func_71410_x().field_71412_D, "config/lootgamesolver"), "access-trails.json"));
    /**
     * returnAvailable marks that a return can be started; stop() sets it when a return or return
     * dig was in progress, so the user can resume it.
     */
    public boolean returning, returnAvailable;
    public int cameraPitchDirection;
    public int pitchLastY;
    public double pitchLandingX, pitchLandingZ;
    public int miningCameraCooldownTicks;
    public int inventoryMiningCooldownTicks;
    public boolean returnDigging;
    public TileEntity returnOriginalTarget;
    public List<int[]> returnAfterDig;
    public boolean returnDigResumeSearch;
    public boolean rejoiningSavedTrail;
    public int returnJoinX;
    public int returnJoinY;
    public int returnJoinZ;
    public List<int[]> returnDigSource;
    public int returnDigAnchorIndex;
    public final ExplorerRoomGeometry roomGeometry = new ExplorerRoomGeometry();
    /**
     * Label for the kind of excavation currently planned; it starts as an access route.
     */
    public String excavationMode = "Access route";
    /** Back-off before retrying an unreachable current route. */
    public int routeRetryTicks;
    /**
     * Reason handed to retryCurrentRoute once routeRetryTicks runs out.
     */
    public String routeRetryStatus = "";
    public int[] entrySurfacePoint;
    public final ExplorerRouteFollower routeFollower = new ExplorerRouteFollower();
    public boolean escapingChestPit;
    public final ExplorerChestPitNav chestPitNav = new ExplorerChestPitNav();
    public final RoomEntry roomEntry = new RoomEntry();
    public final RoomExit roomExit = new RoomExit();
    public final WalkPathfinder walkPathfinder = new WalkPathfinder();
    public final PuzzleCenterNavigator puzzleCenter = new PuzzleCenterNavigator();
    public final ExcavationPlanner excavationPlanner = new ExcavationPlanner();
    public final ReturnNavigator returnNav = new ReturnNavigator();
    public final List<int[]> staircaseDugPath = new ArrayList<>();
    /**
     * Default surface height until a real entrance height is measured.
     */
    public int entranceSurfaceY = 64;
    public boolean resumeSearchAfterReturn;
    public List<int[]> roomExitCandidates;
    public int roomExitCandidateIndex;
    public int[] activeRoomExit;
    public boolean roomExitPlanning;
    public boolean roomExitNeedsResume;
    public boolean roomExitCrossing;
    public int roomExitJumpRetries;
    public List<int[]> roomEntryCandidates;
    public int roomEntryCandidateIndex;
    public int[] activeRoomEntry;
    public boolean roomEntryPlanning;
    public boolean roomEntryCrossing;
    public boolean roomEntrySearchNeedsResume;
    public boolean walkingSearchNeedsResume;
    public GroundPathfinder.Search walkingSearch;
    public int[] snowRecoveryTarget;
    public boolean walkingPlanFailed;
    public GroundPathfinder.Search continuationSearch;
    public final ExcavationTerrain excavationTerrain = new ExcavationTerrain();
    public int continuationX, continuationZ;
    /**
     * Solved and blocked structures are stored in separate files, each keyed by world identity,
     * dimension and position.
     */
    public final SolvedStructureStore solvedStructures = new SolvedStructureStore(new File(new File(Minecraft.func_71410_x().field_71412_D, "config/lootgamesolver"), "solved-structures.json"));
    public final SolvedStructureStore blockedStructures = new SolvedStructureStore(new File(new File(Minecraft.func_71410_x().field_71412_D, "config/lootgamesolver"), "blocked-structures.json"));
    public boolean puzzleArrivalPending;
    public ExcavationPathfinder existingAccessPlan;
    public boolean planningExistingAccess;
    public boolean existingAccessChecked;
    public boolean movingToPuzzleCenter;
    public boolean movingToRewardView;
    public final BaritoneNavigationBridge baritoneNavigation = new BaritoneNavigationBridge();
    public final BaritoneTransitCoordinator baritoneCoordinator = new BaritoneTransitCoordinator();
    public TileEntity puzzleMasterTarget;
    public GroundPathfinder.Search returnJoinSearch;
    public List<int[]> returnTrailRoute;
    public float searchYaw;
    /** Origin of the exploration phase. */
    public int explorationOriginX = Integer.MIN_VALUE;
    /**
     * Shares the Integer.MIN_VALUE sentinel with the x field, meaning no origin has been recorded.
     */
    public int explorationOriginZ = Integer.MIN_VALUE;
    /** Session-wide chunk coverage; never cleared by stop(). */
    public final Set<Long> sessionVisitedChunks = new HashSet<>();

    /**
     * Packs two chunk coordinates into one long, with x in the high 32 bits and z in the low 32
     * bits. The mask stops a negative z from sign-extending over x: chunkX=1, chunkZ=-1 gives
     * 0x00000001FFFFFFFF, whereas without the mask the result would be -1 for every x.
     */
    public static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xffffffffL);
    }

    /** Mark every chunk within {@code radius} of the given chunk as visited this session. */
    public void markChunkVisited(int chunkX, int chunkZ, int radius) {
        // Adds (2*radius+1)^2 keys: radius 0 marks one chunk, radius 1 marks a 3x3 block of nine,
        // and a negative radius marks none. Duplicates are absorbed by the set.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                sessionVisitedChunks.add(chunkKey(chunkX + dx, chunkZ + dz));
            }
        }
    }
    public final ExplorerMiningDriver miningDriver = new ExplorerMiningDriver();
    public final ExplorerRoutePlanner routePlanner = new ExplorerRoutePlanner();
    public final ExplorerSearchCoordinator searchCoordinator = new ExplorerSearchCoordinator();
    public final ExplorerRouteNavigator routeNavigator = new ExplorerRouteNavigator();
    public final ExplorerGoalCoordinator goalCoordinator = new ExplorerGoalCoordinator();
    public final ExplorerRoomCoordinator roomCoordinator = new ExplorerRoomCoordinator();
    public final ExplorerTrailCoordinator trailCoordinator = new ExplorerTrailCoordinator();
    public final ExplorerTransitCoordinator transitCoordinator = new ExplorerTransitCoordinator();
    public final ExplorerSessionController sessionController = new ExplorerSessionController();
    public double waypointLabelY;
    public boolean pausedForControl;
    public boolean inventoryMaintenance;

    /**
     * A pending return takes priority, so the label is Return even while returning is also set. It
     * is Stop only during an active return and Explore otherwise.
     */
    public String explorationAction() { return returnAvailable ? "Return" : returning ? "Stop" : "Explore"; }
    public double waypointLabelY() { return waypointLabelY; }
    /** Whether the puzzle board of the current room is visible from the player. */
    public boolean reachableBoard(Minecraft mc) {
        // The board only counts while ordinary room work is under way: no return, search or
        // centering move, with both a known structure and a target, and the player inside a
        // dungeon room.
        if (returning || searching || movingToPuzzleCenter || knownStructure == null
            || target == null || !insideDungeonRoom(mc))
            return false;
        // The target's own coordinates are passed, and any visible face counts as reachable.
        return LootGamesBridge.visibleMasterFace(mc,
            target.field_145851_c, target.field_145848_d, target.field_145849_e) != null;
    }
    /** Inventory work pauses Baritone while keeping the navigation state. */
    public void setInventoryMaintenance(boolean active) {
        // Both the flag and the Baritone pause change together, so the route is kept and resumes
        // when maintenance ends.
        inventoryMaintenance = active;
        baritoneNavigation.setPaused(active);
    }
    public boolean inventoryMaintenanceReady(Minecraft mc) {
        // Inventory work starts only while maintenance is requested, field_70122_E is true,
        // field_70737_aN is zero and field_75100_b is false. None of the six movement key bindings
        // may be held either, so the player's own input always wins over automated inventory
        // handling.
        return inventoryMaintenance && mc.field_71439_g != null && mc.field_71439_g.field_70122_E
            && mc.field_71439_g.field_70737_aN == 0 && !mc.field_71439_g.field_71075_bZ.field_75100_b
            && !NavigationControlPolicy.hasManualMovement(
                GameSettings.func_100015_a(mc.field_71474_y.field_74351_w),
                GameSettings.func_100015_a(mc.field_71474_y.field_74368_y),
                GameSettings.func_100015_a(mc.field_71474_y.field_74370_x),
                GameSettings.func_100015_a(mc.field_71474_y.field_74366_z),
                GameSettings.func_100015_a(mc.field_71474_y.field_74311_E),
                GameSettings.func_100015_a(mc.field_71474_y.field_74314_A));
    }
    private void inspectUpcomingRoute(Minecraft mc) { transitCoordinator.inspectUpcomingRoute(mc, this); }
    private void prepareApproach(Minecraft mc) { transitCoordinator.prepareApproach(mc, this); }
    public int[] structureWaypoint() { return trailCoordinator.structureWaypoint(Minecraft.func_71410_x(), this); }
    /**
     * One-shot flag: it returns true once per signalPuzzleArrival and then clears, so an arrival
     * is handled by only one caller.
     */
    public boolean consumePuzzleArrival() {
        if (!puzzleArrivalPending) return false;
        puzzleArrivalPending = false;
        return true;
    }
    /** Copy of the known puzzle position, or null. */
    public int[] puzzlePosition() { return knownStructure == null ? null : knownStructure.clone(); }
    public void signalPuzzleArrival(Minecraft mc, String message) {
        // The position is captured before stop(), because stop() clears target and knownStructure.
        // The target's coordinates are preferred over the remembered structure.
        int[] position = target != null
            ? new int[]{target.field_145851_c, target.field_145848_d, target.field_145849_e}
            : knownStructure == null ? null : knownStructure.clone();
        stop(mc, message);
        // Restores the captured position after teardown; the pending flag is raised only when
        // there was a position to report.
        knownStructure = position;
        puzzleArrivalPending = position != null;
    }
    public boolean resumePuzzleInCurrentRoom(Minecraft mc, int[] center) {
        return puzzleCenter.resumePuzzleInCurrentRoom(mc, this, center);
    }
    public boolean interruptSearchForRoomPuzzle(Minecraft mc, int[] center) {
        // Only an ordinary walking search may be interrupted. Returns, centering moves and any
        // Baritone surface, return or resume move keep running, as does any room other than the
        // one holding the given center.
        if (!walking || returning || movingToPuzzleCenter
            || baritoneCoordinator.surfaceMove || baritoneCoordinator.returnMove
            || baritoneCoordinator.returnWaiting || baritoneCoordinator.resumeSearch
            || !inDungeonRoom(mc) || !puzzleCenter.isInSameRoom(mc, this, center))
            return false;
        stop(mc, "Opening puzzle in current room");
        return puzzleCenter.resumePuzzleInCurrentRoom(mc, this, center);
    }
    public void suspendStructureSearchForRoomWork(Minecraft mc) {
        // Stops only structure searching, whether it is driven by Baritone moves or by a walking
        // search. Other routes are left alone.
        if (baritoneCoordinator.searchMove || baritoneCoordinator.structureMove
            || (walking && searching)) stop(mc, "Room automation in progress");
    }
    /** Only a matching prepared reward approach may survive; other routes are stopped. */
    public void suspendUnrelatedRouteForRewards(Minecraft mc, int[] expectedView) {
        // The current target is turned into an {x, y, z} array so it can be compared with the
        // expected reward view.
        boolean matching = rewardRouteMatches(
            walking, movingToRewardView,
            target == null ? null : new int[]{target.field_145851_c, target.field_145848_d, target.field_145849_e},
            expectedView);
        // stop() may put back a target from puzzleMasterTarget or returnOriginalTarget, so the
        // target, puzzle master and structure are cleared afterwards to stop the unrelated goal
        // from resuming.
        if (walking && !matching) {
            stop(mc, "Reward collection in progress");
            target = null;
            puzzleMasterTarget = null;
            knownStructure = null;
        }
    }
    /**
     * Pure check: all four conditions must hold, and arrays are compared by contents. For example,
     * target {10, 64, -5} matches expected {10, 64, -5} only while walking and moving to the
     * reward view; a null on either side never matches.
     */
    public static boolean rewardRouteMatches(boolean walking, boolean rewardView,
                                             int[] target, int[] expected) {
        return walking && rewardView && target != null && expected != null
            && Arrays.equals(target, expected);
    }
    /** Pauses Baritone and releases the synthetic movement input. */
    public void pauseAutomation(boolean paused) {
        // Inputs are zeroed only when pausing. Unpausing leaves them for the next tick's
        // navigation to set again, and the synthetic input stays installed.
        baritoneNavigation.setPaused(paused);
        if (paused && navigationInput != null) {
            navigationInput.forward = 0.0F;
            navigationInput.sideways = 0.0F;
            navigationInput.hop = false;
        }
    }
    public void recoverActiveRoute(Minecraft mc) { transitCoordinator.recoverActiveRoute(mc, this); }
    public void refreshTravelMode(Minecraft mc) { transitCoordinator.refreshTravelMode(mc, this); }
    public boolean moveToPuzzleCenter(Minecraft mc, int[] hint) {
        return puzzleCenter.moveToPuzzleCenter(mc, this, hint);
    }
    public boolean moveToRewardView(Minecraft mc, int[] opener) {
        return puzzleCenter.moveToRewardView(mc, this, opener);
    }
    public boolean reachPuzzleCenter(Minecraft mc) { return puzzleCenter.reachPuzzleCenter(mc, this); }
    public boolean consumePuzzleCenterArrival() { return puzzleCenter.consumeArrival(); }

    public void markStructureSolved(Minecraft mc, int[] position) {
        // Does nothing without a client world, since the dimension is read from it.
        if (mc == null || mc.field_71441_e == null) return;
        try {
            String world = worldIdentity(mc);
            int dim = mc.field_71441_e.field_73011_w.field_76574_g;
            // An explicit position wins over the remembered structure; with neither, nothing is
            // recorded.
            int[] center = position != null ? position : knownStructure;
            if (center != null)
                solvedStructures.mark(world, dim, center, center);
        } catch (IOException ignored) {}
    }
    public void finishPuzzle(Minecraft mc, boolean solved) {
        if (solved && mc.field_71441_e != null) {
            // Falls back to the floored current coordinates when no structure position is known,
            // so a solved room is still recorded.
            int[] pos = knownStructure != null ? knownStructure : new int[]{(int) Math.floor(mc.field_71439_g.field_70165_t), (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), (int) Math.floor(mc.field_71439_g.field_70161_v)};
            markStructureSolved(mc, pos);
        }
        // The new route segment starts where the puzzle was finished.
        segmentX = mc.field_71439_g.field_70165_t;
        segmentZ = mc.field_71439_g.field_70161_v;
        puzzleArrivalPending = false;
        returnAvailable = false;
        // Baritone is stopped and its coordinator reset before any exit or further search is
        // chosen, so no old move carries over.
        baritoneNavigation.stop();
        baritoneCoordinator.reset();
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        // Only a solved puzzle can lead to leaving the room. The check combines being inside a
        // dungeon room with the world query at the floored block position.
        if (solved && BaritoneTransitCoordinator.needsSurfaceExit(insideDungeonRoom(mc),
                mc.field_71441_e.func_72937_j(x, y, z))) {
            // Clears the current route and any return or dig state before an exit is planned.
            route.clear(); returning = false; digging = false; returnDigging = false;
            // Prefer leaving through the current room's exit before a surface exit or the staircase.
            if (insideDungeonRoom(mc) && startRoomExitSearch(mc)) return;
            // Fallback order: Baritone surface exit, then the staircase dig when enabled, and
            // otherwise a stop with a reason. Each branch returns, so the progressive search does
            // not continue.
            if (!baritoneCoordinator.beginSurfaceExit(mc, this)) {
                if (LootGameSolverConfig.staircaseEnabled && beginDiggingToSurface(mc)) return;
                stop(mc, "No safe surface destination found");
            }
            return;
        }
        // Unsolved puzzles, and solved ones that need no surface exit, go straight back to the
        // progressive search.
        continueProgressiveSearch(mc, solved);
    }
    public void retryExitLater(Minecraft mc) { searchCoordinator.retryExitLater(mc, this); }
    public void continueProgressiveSearch(Minecraft mc, boolean solved) { searchCoordinator.continueProgressiveSearch(mc, this, solved); }
    public void beginAccessTrail(Minecraft mc) { trailCoordinator.beginAccessTrail(mc, this); }
    public boolean reuseSavedAccessPath(Minecraft mc) { return trailCoordinator.reuseSavedAccessPath(mc, this); }
    public boolean beginExistingAccessSearch(Minecraft mc) {
        // Runs at most once per check cycle, only with staircases enabled. The target's y must be
        // more than 2 below the player's feet, and the larger of the x and z gaps must be 40 or
        // less. For example, a player at x=100, z=200 and a target at x=130, z=215 gives max(30,
        // 15) = 30, which passes; a target at x=145 gives 45, which fails.
        if (!LootGameSolverConfig.staircaseEnabled || mc.field_71439_g == null || mc.field_71441_e == null
            || target == null || target.field_145848_d >= mc.field_71439_g.field_70121_D.field_72338_b - 2d
            || Math.max(Math.abs((int) Math.floor(mc.field_71439_g.field_70165_t) - target.field_145851_c),
                Math.abs((int) Math.floor(mc.field_71439_g.field_70161_v) - target.field_145849_e)) > 40
            || existingAccessChecked) return false;
        // Set before planning, so later calls return false until something clears the flag.
        existingAccessChecked = true;
        // Plans from the floored player position to the block one above the target.
        existingAccessPlan = new ExcavationPathfinder((int) Math.floor(mc.field_71439_g.field_70165_t),
            (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
            (int) Math.floor(mc.field_71439_g.field_70161_v),
            target.field_145851_c, target.field_145848_d + 1, target.field_145849_e);
        // Marks the explorer as walking but not digging, so tick() keeps running while the plan is
        // worked out.
        planningExistingAccess = true; walking = true; digging = false;
        status = "Checking for a safe existing entrance";
        return true;
    }
    public void recordAccessPoint(int x, int y, int z) { trailCoordinator.recordAccessPoint(this, x, y, z); }
    public void persistAccessTrail(boolean force) { trailCoordinator.persistAccessTrail(this, force); }
    public void removePersistedTrail() { trailCoordinator.removePersistedTrail(this); }
    public boolean startSavedReturn(Minecraft mc, boolean resumeSearch, int maxJoinDistance) {
        return returnNav.startSavedReturn(mc, this, resumeSearch, maxJoinDistance);
    }
    public boolean savedRouteWalkable(Minecraft mc, List<int[]> nodes) {
        return returnNav.savedRouteWalkable(mc, this, nodes);
    }
    public void clearReturnTransits() { returnNav.clearReturnTransits(this); }
    public boolean startChestPitReturn(Minecraft mc, boolean resumeSearch) {
        return chestPitNav.start(mc, this, resumeSearch);
    }
    public boolean advanceChestPitReturn(Minecraft mc) { return chestPitNav.advance(mc, this); }
    public void clearChestPitSearch() { chestPitNav.reset(); escapingChestPit = false; }
    public boolean startRoomExitSearch(Minecraft mc) { return roomCoordinator.startRoomExitSearch(mc, this); }
    public boolean startNextRoomExitSearch(Minecraft mc) { return roomCoordinator.startNextRoomExitSearch(mc, this); }
    public boolean startRoomEntrySearch(Minecraft mc) { return roomCoordinator.startRoomEntrySearch(mc, this); }
    public boolean startNextRoomEntrySearch(Minecraft mc) { return roomCoordinator.startNextRoomEntrySearch(mc, this); }
    public void appendRoomExitWaypoint(int[] waypoint, int resumeIndex) { roomCoordinator.appendRoomExitWaypoint(this, waypoint, resumeIndex); }
    public boolean clearRoomExitObstruction(Minecraft mc, int[] next, int x, int y, int z) { return roomCoordinator.clearRoomExitObstruction(mc, this, next, x, y, z); }
    public boolean insideDungeonRoom(Minecraft mc) { return roomCoordinator.insideDungeonRoom(mc, this); }
    public boolean clearableExitColumn(World world, int x, int y, int z) { return roomCoordinator.clearableExitColumn(world, this, x, y, z); }
    public boolean planRoofEscape(Minecraft mc) { return roomCoordinator.planRoofEscape(mc, this); }
    public boolean rerouteSavedReturn(Minecraft mc, int currentIndex) { return returnNav.rerouteSavedReturn(mc, this, currentIndex); }
    public boolean digTowardSavedExit(Minecraft mc) { return returnNav.digTowardSavedExit(mc, this); }
    public boolean startReturnDig(Minecraft mc, List<int[]> anchors) { return returnNav.startReturnDig(mc, this, anchors); }
    public boolean planReturnDigToAnchor(Minecraft mc, int anchorIndex) { return returnNav.planReturnDigToAnchor(mc, this, anchorIndex); }
    public boolean tryNextReturnDigAnchor(Minecraft mc) { return returnNav.tryNextReturnDigAnchor(mc, this); }
    public void resumeSavedReturnAfterDig() { returnNav.resumeSavedReturnAfterDig(this); }

    /**
     * The key is a save: entry when mc.func_71356_B() holds and func_71401_C() is non-null.
     * Otherwise it is a server: entry using field_78845_b of func_147104_D(), or unknown when that
     * is null. Solved and blocked records are grouped by this string.
     */
    public static String worldIdentity(Minecraft mc) {
        if (mc.func_71356_B() && mc.func_71401_C() != null)
            return "save:" + mc.func_71401_C().func_71270_I();
        ServerData server = mc.func_147104_D();
        return "server:" + (server == null ? "unknown" : server.field_78845_b);
    }

    public String navigationStatus() {
        // Retry messages are shown unchanged so the retry reason stays visible.
        if (status != null && status.startsWith("Retry ")) return status;
        // While Baritone is running, the label comes from the first set move flag, in this order:
        // shore, surface or return, structure, center, search. It falls back to Following Route.
        if (baritoneCoordinator.active() && baritoneNavigation.state() == BaritoneNavigationBridge.State.RUNNING)
            return baritoneCoordinator.shoreMove ? "Swimming to Shore"
                : baritoneCoordinator.surfaceMove || baritoneCoordinator.returnMove ? "Ascending to Surface"
                : baritoneCoordinator.structureMove ? "Navigating to Puzzle"
                : baritoneCoordinator.centerMove ? "Moving to Board"
                : baritoneCoordinator.searchMove ? "Searching Structures" : "Following Route";
        // Packing or trash messages raised during walking outside maintenance are hidden behind
        // the ordinary movement label.
        if (walking && !inventoryMaintenance) {
            String state = status == null ? "" : status.toLowerCase(Locale.ROOT);
            if (state.contains("packing") || state.contains("trash")) return searching ? "Searching Structures" : "Following Route";
        }
        return compactStatus(status);
    }
    /** Sets the compact status text, or a default one for the current mode when empty. */
    public void setAutomationStatus(String text) {
        // Null or empty text picks a default based on whether a search is running. Other text is
        // compacted through StatusText.
        if (text == null || text.isEmpty()) {
            status = searching ? "Searching for the next structure" : "Following checked route";
            return;
        }
        status = compactStatus(text);
    }
    private static String compactStatus(String value) {
        return StatusText.explorer(value);
    }
    public void renderCamera(Minecraft mc) {
        // The camera is not driven during inventory maintenance or without a player and world.
        if (inventoryMaintenance || mc.field_71439_g == null || mc.field_71441_e == null) return;
        // Baritone counts as active if either its coordinator or the bridge state says it is
        // running.
        boolean baritoneActive = baritoneCoordinator.active()
            || baritoneNavigation.state() == BaritoneNavigationBridge.State.RUNNING;
        boolean attacking = mc.field_71474_y != null && GameSettings.func_100015_a(mc.field_71474_y.field_74312_F);
        // When the camera is handed to Baritone, the pending aim is cleared so an old look target
        // does not snap back later.
        if (NavigationSteering.yieldCameraToBaritone(baritoneActive,
                baritoneActive && (baritoneCoordinator.breaking || baritoneNavigation.isBreaking()),
                attacking, miningCameraCooldownTicks)) {
            camera.clear();
            return;
        }
        // While anything is mining, the camera is left free.
        boolean ownMining = miningCameraCooldownTicks > 0 || (baritoneCoordinator.active() && baritoneCoordinator.breaking)
            || digging || returnDigging || attacking;
        if (ownMining) { camera.clear(); return; }
        // Baritone's preview route is preferred while it is active and non-empty; otherwise the
        // solver's own route is used.
        List<int[]> aimRoute = null;
        if (baritoneActive && !baritoneCoordinator.routePreview.isEmpty()) {
            aimRoute = baritoneCoordinator.routePreview;
        } else if (!route.isEmpty()) aimRoute = route;
        if (aimRoute != null && !aimRoute.isEmpty()) {
            Float heading = NavigationSteering.pathLookHeading(aimRoute,
                mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70161_v);
            if (heading != null) {
                // Pitch only follows the climb direction when the solver drives movement itself.
                float pitch = baritoneActive ? 0.0F
                    : cameraPitchDirection > 0 ? -10.0F : cameraPitchDirection < 0 ? 30.0F : 0.0F;
                camera.look(heading, pitch);
            }
        }
        // Reached whenever no early return happened, even when no heading was set, so an earlier
        // look target keeps rendering.
        camera.render(mc, world, true);
    }
    public void look(float yaw, float pitch) { look(yaw, pitch, false); }
    public void look(float yaw, float pitch, boolean force) { camera.look(yaw, pitch, force); }
    public void lookSmooth(float yaw, float pitch) { camera.lookSmooth(yaw, pitch); }
    public void clearAim() { camera.clear(); }
    public void rememberBaritoneReturnPoint(Minecraft mc) { baritoneCoordinator.rememberReturnPoint(mc); }
    public boolean digging() { return digging; }
    /**
     * Routes shown on screen come from Baritone while it is active and from the cached
     * water-tagged preview otherwise.
     */
    public List<int[]> navigationRoute() {
        return baritoneCoordinator.active() ? baritoneCoordinator.routePreview : navigationPreview;
    }
    public List<int[]> excavationPreview() {
        // The excavation corridor is shown only for the solver's own digging, not while Baritone
        // drives.
        return digging && !baritoneCoordinator.active() ? excavationRoute : Collections.emptyList();
    }
    public boolean navigating() { return walking; }
    public int checkpointDistance(Minecraft mc) { return trailCoordinator.checkpointDistance(mc, this); }
    public void routeToStructure(Minecraft mc) { transitCoordinator.routeToStructure(mc, this); }
    public void stopRewardView(Minecraft mc) {
        // Only ends a reward-view approach; other routes are untouched.
        if (movingToRewardView) stop(mc, "Chest in reach");
    }
    public boolean hasPendingReturn() { return returning || returnAvailable; }
    public boolean inDungeonRoom(Minecraft mc) { return roomCoordinator.inDungeonRoom(mc, this); }
    public boolean inTargetRoom(Minecraft mc, int[] center) { return roomCoordinator.inTargetRoom(mc, this, center); }
    public boolean enterTargetRoom(Minecraft mc, int[] center) { return roomCoordinator.enterTargetRoom(mc, this, center); }
    public int[] verifiedRoomCenter(Minecraft mc) { return roomCoordinator.verifiedRoomCenter(mc, this); }
    public void skipUnopenableRoom(Minecraft mc, int[] center) { roomCoordinator.skipUnopenableRoom(mc, this, center); }
    public void prepareRewardCollection(Minecraft mc, int[] center) { trailCoordinator.prepareRewardCollection(mc, this, center); }
    public void clearLastCheckpoint(Minecraft mc) { trailCoordinator.clearLastCheckpoint(mc, this); }
    public boolean inventoryCleanupSafe(Minecraft mc) {
        // Cleanup runs only during plain movement: a return, a surface or return move, or a
        // structure move that is past pre-routing. No digging, dig cooldown, centering, sustain
        // work, tool transfer or block selection may be active, and the player must meet the same
        // field checks as for maintenance. Own routes also need at least two points left.
        return walking
            && (returning || baritoneCoordinator.surfaceMove
                || baritoneCoordinator.returnMove
                || (baritoneCoordinator.structureMove && !baritoneCoordinator.preRouting))
            && !digging && !returnDigging && inventoryCleanupDelayPassed()
            && !movingToPuzzleCenter && !sustain.busy() && !toolTransfer.active() && !blockPlacer.selectingBlock()
            && mc.field_71439_g != null && mc.field_71439_g.field_70122_E && mc.field_71439_g.field_70737_aN == 0
            && !mc.field_71439_g.field_71075_bZ.field_75100_b
            && (baritoneCoordinator.active() ? !baritoneCoordinator.breaking : route.size() >= 2);
    }
    public boolean puzzleArrivalCleanupSafe(Minecraft mc) {
        // Same player and busy-state checks as movement cleanup, but it applies while a puzzle
        // arrival is pending inside a dungeon room.
        return puzzleArrivalPending && inDungeonRoom(mc) && !digging && !returnDigging && !movingToPuzzleCenter
            && !sustain.busy() && !toolTransfer.active() && !blockPlacer.selectingBlock()
            && mc.field_71439_g != null && mc.field_71439_g.field_70122_E
            && mc.field_71439_g.field_70737_aN == 0 && !mc.field_71439_g.field_71075_bZ.field_75100_b;
    }
    public boolean inventoryCleanupDelayPassed() { return inventoryMiningCooldownTicks == 0; }
    /**
     * A mining cooldown during walking is treated as time to watch for dropped items.
     */
    public boolean observingMinedDrops() { return walking && inventoryMiningCooldownTicks > 0; }
    public void rotateSearch(Minecraft mc) { searchCoordinator.rotateSearch(mc, this); }
    public boolean nextSearchGoal(Minecraft mc) { return searchCoordinator.nextSearchGoal(mc, this); }
    public void toggle(Minecraft mc) {
        transitCoordinator.toggle(mc, this);
    }
    public void tick(Minecraft mc, boolean solverActive, boolean roomWorkActive) {
        // Each stage may end the tick. The order matters because later stages assume the earlier
        // ones found nothing to handle.
        if (sessionController.checkPreTick(mc, this, solverActive, roomWorkActive)) return;
        if (routeNavigator.handleReturnAndExitRecovery(mc, this)) return;
        if (goalCoordinator.checkPendingSearches(mc, this)) return;
        if (pausedForControl) {
            // Just released: re-baseline, and don't count the time under control as being stuck.
            pausedForControl = false; // just released: re-baseline, don't count control as being stuck
            if (!waitingForTool) { stalled = 0; lastDistance = Double.MAX_VALUE; }
        }
        inspectUpcomingRoute(mc);
        // Nothing moves while a return join search is pending or when not walking.
        if (returnJoinSearch != null || !walking) return;
        if (routeRetryTicks > 0) {
            // Counts down once per tick and retries when it reaches zero. Starting from 3, the
            // first two ticks return and the third calls retryCurrentRoute.
            if (--routeRetryTicks > 0) return;
            retryCurrentRoute(mc, routeRetryStatus);
            return;
        }
        if (walkingSearch != null) routePlanner.advanceWalkingSearch(mc, this);
        // The route is extended only in plain travel and only once 48 or fewer points remain, so
        // planning happens ahead of need instead of every tick.
        if (!returning && !digging && !seekingDryEntrance && !movingToPuzzleCenter
            && !roomEntryPlanning && !roomEntrySearchNeedsResume && !roomEntryCrossing && route.size() <= 48) extendRoute(mc);
        prepareApproach(mc);
        advanceExcavationSearch(mc);
        // An empty route goes to the goal coordinator instead of the route navigator.
        if (route.isEmpty()) { goalCoordinator.handleEmptyRoute(mc, this); return; }
        routeNavigator.advanceRoute(mc, this);
    }
    public void updateRoutePreview(Minecraft mc) {
        int[] head = route.isEmpty() ? null : route.get(0);
        // Skips the rebuild while both the head array reference and the size are unchanged.
        if (head == previewHead && route.size() == previewSize) return;
        previewHead = head; previewSize = route.size(); navigationPreview.clear();
        // At most 96 points are previewed, so a 120-point route shows its first 96.
        for (int i = 0; i < Math.min(96, route.size()); i++) {
            // A point is tagged 1 when either the point itself or the block under it has the
            // material compared here, and 0 otherwise.
            int[] point = route.get(i); boolean water = mc.field_71441_e.func_147439_a(point[0], point[1], point[2]).func_149688_o() == Material.field_151586_h
                || mc.field_71441_e.func_147439_a(point[0], point[1] - 1, point[2]).func_149688_o() == Material.field_151586_h;
            navigationPreview.add(new int[]{point[0], point[1], point[2], water ? 1 : 0});
        }
    }
    private void advanceExcavationSearch(Minecraft mc) {
        // Runs only for forward digging with a route and a target, and only until an excavation
        // route exists; once filled, no new search starts until the route is cleared.
        if (!digging || returnDigging || route.isEmpty() || !excavationRoute.isEmpty() || target == null) return;
        // The search starts from the last route point, so the mined corridor continues the current
        // route.
        int[] start = route.get(route.size() - 1);
        // A roof escape goal, when set, replaces the target; otherwise the goal is one block above
        // the target.
        if (excavationSearch == null) excavationSearch = new ExcavationPathfinder(start[0], start[1], start[2],
            roofEscapeGoal == null ? target.field_145851_c : roofEscapeGoal[0],
            roofEscapeGoal == null ? target.field_145848_d + 1 : roofEscapeGoal[1],
            roofEscapeGoal == null ? target.field_145849_e : roofEscapeGoal[2], true);
        // Expand a bounded number of nodes within a short time budget per tick.
        if (excavationSearch.advance((fx, fy, fz, tx, ty, tz) ->
            excavationTerrain.excavationCost(mc.field_71441_e, fx, fy, fz, tx, ty, tz), 24, System.nanoTime() + 3_000_000L)) {
            // The finished path is copied and the search dropped, so the guard at the top stops
            // further searches.
            excavationRoute.addAll(excavationSearch.path);
            excavationSearch = null;
        }
    }
    public boolean jumpOutOfRewardPit(Minecraft mc) {
        return routeNavigator.jumpOutOfRewardPit(mc, this);
    }
    public boolean tryPlaceReturnStep(Minecraft mc, int[] next) {
        // The placer's status message, if any, replaces the explorer status.
        boolean placed = blockPlacer.tryPlaceReturnStep(mc, next, returning);
        if (blockPlacer.status() != null) status = blockPlacer.status();
        return placed;
    }
    public boolean recoverableRouteFailure(String reason) { return searchCoordinator.recoverableRouteFailure(reason); }
    public void queueRouteRetry(Minecraft mc, String reason) { searchCoordinator.queueRouteRetry(mc, this, reason); }
    public void retryCurrentRoute(Minecraft mc, String reason) { searchCoordinator.retryCurrentRoute(mc, this, reason); }
    public void markBlockedWalkNode(int x, int y, int z) { searchCoordinator.markBlockedWalkNode(this, x, y, z); }
    public boolean swimToNearestShore(Minecraft mc) { return routeNavigator.swimToNearestShore(mc, this); }
    public void stop(Minecraft mc, String reason) {
        // A recoverable failure without Baritone queues a retry and returns before anything is
        // reset, so the route, target and flags survive for the retry.
        if (!baritoneCoordinator.active() && recoverableRouteFailure(reason)) { queueRouteRetry(mc, reason); return; }
        baritoneNavigation.stop();
        baritoneCoordinator.reset();
        baritoneCoordinator.routePreview.clear();
        navigationPreview.clear();
        returnTrailRoute = null;
        target = null;
        knownStructure = null;
        clearAim();
        sustain.stop(mc);
        fallingBlocks.reset();
        snowRecoveryTarget = null;
        exitRecoveryTicks = 0; exitRecoveryAttempts = 0; openExitSearch = null; followingOpenExit = false;
        // The access trail is saved before the return and room state it reflects is cleared.
        persistAccessTrail(true);
        // Leaving a centering move puts the puzzle master back as the target that was cleared just
        // above.
        if (movingToPuzzleCenter && puzzleMasterTarget != null) target = puzzleMasterTarget;
        puzzleMasterTarget = null;
        movingToPuzzleCenter = false;
        movingToRewardView = false;
        // An interrupted return dig restores the target it replaced and offers the return again.
        if (returnDigging) {
            target = returnOriginalTarget;
            returnOriginalTarget = null;
            returnAfterDig = null;
            returnDigging = false; returnAvailable = true;
        }
        returnDigSource = null;
        rejoiningSavedTrail = false;
        if (returning) returnAvailable = true;
        returning = false;
        returnJoinSearch = null;
        returnTrailRoute = null;
        roomEntryCandidates = null; activeRoomEntry = null; roomEntryPlanning = false;
        roomEntryCrossing = false; roomEntrySearchNeedsResume = false; walkingSearchNeedsResume = false;
        roomExitCandidates = null; activeRoomExit = null; roomExitPlanning = false;
        roomExitNeedsResume = false; roomExitCrossing = false;
        miningDriver.reset(mc, this);
        blockPlacer.reset(mc);
        chestPitNav.reset(); routeRetryTicks = 0; routeRetryStatus = ""; walkingSearch = null; continuationSearch = null;
        pausedForControl = false;
        approachPlan = null; approachAnchor = null; camera.reset(); cameraPitchDirection = 0;
        excavationSearch = null; excavationRoute.clear(); rejectedSteps.clear(); roofEscapeGoal = null; settlingTicks = 0;
        // The original input is put back only if the synthetic one is still installed, so a
        // replacement made elsewhere is not overwritten.
        if (navigationInput != null && mc.field_71439_g != null) {
            if (mc.field_71439_g.field_71158_b == navigationInput)
                mc.field_71439_g.field_71158_b = navigationInput.original;
            navigationInput = null;
        }
        if (mc.field_71439_g != null) mc.field_71439_g.func_70031_b(false);
        // The key binding is set to the current physical key state, so no held state from
        // automation remains.
        if (mc.field_71474_y != null && mc.field_71474_y.field_151444_V != null)
            KeyBinding.func_74510_a(mc.field_71474_y.field_151444_V.func_151463_i(), GameSettings.func_100015_a(mc.field_71474_y.field_151444_V));
        stairX = stairZ = stairSteps = 0;
        seekingDryEntrance = false; entranceSelected = false; entranceCandidates.clear();
        // Motion is zeroed only if the explorer was walking, so a stop while idle leaves the
        // player's movement alone.
        if (walking && mc.field_71439_g != null) {
            mc.field_71439_g.field_70159_w = 0.0;
            mc.field_71439_g.field_70179_y = 0.0;
        }
        walking = false;
        // Search goals never outlive a stop, even one restored from the puzzle master above.
        if (searching) target = null;
        searching = false;
        route.clear();
        // The status is set last, after every reset, from the given reason.
        status = compactStatus(reason);
    }
    public void scan(Minecraft mc) { searchCoordinator.scan(mc, this); }
    public boolean nextSearchLeg(Minecraft mc) { return searchCoordinator.nextSearchLeg(mc, this); }
    public GroundPathfinder.Terrain walkingTerrain(World world) { return routePlanner.walkingTerrain(Minecraft.func_71410_x(), this, world); }
    public void extendRoute(Minecraft mc) { routePlanner.extendRoute(mc, this); }
    public void plan(Minecraft mc) { routePlanner.plan(mc, this); }
    /**
     * Resets the segment start to the current position and appends one step, with 2 in the fourth
     * slot when a jump is needed and 0 otherwise.
     */
    public void singleStep(Minecraft mc, int nx, int ny, int nz, boolean jump) { segmentX = mc.field_71439_g.field_70165_t; segmentZ = mc.field_71439_g.field_70161_v; route.add(new int[]{nx, ny, nz, jump ? 2 : 0}); }
    public void appendRoutePoint(List<int[]> route, int[] next) { ExplorerGeometry.appendRoutePoint(route, next); }
    public boolean beginDiggingAtCurrentPosition(Minecraft mc) { return excavationPlanner.beginDiggingAtCurrentPosition(mc, this); }
    public boolean beginDiggingToSurface(Minecraft mc) { return excavationPlanner.beginDiggingToSurface(mc, this); }
    public List<int[]> patternedAccess(Minecraft mc, int x, int footY, int z) { return excavationPlanner.patternedAccess(mc, this, x, footY, z); }
    public boolean stairStep(Minecraft mc) { return excavationPlanner.stairStep(mc, this); }
    public boolean clearSnowForExcavation(Minecraft mc, int nx, int playerY, int nz) { return excavationPlanner.clearSnowForExcavation(mc, this, nx, playerY, nz); }
    public boolean selectDigEntrance(Minecraft mc) { return excavationPlanner.selectDigEntrance(mc, this); }
    public boolean findDryEntrance(Minecraft mc) { return excavationPlanner.findDryEntrance(mc, this); }
    public boolean attemptStairStep(Minecraft mc, int destinationY) { return excavationPlanner.attemptStairStep(mc, this, destinationY); }
    public int foliageSupportY(World w, int x, int foliageY, int z, int playerX, int footY, int playerZ, int destinationY) { return excavationPlanner.foliageSupportY(w, this, x, foliageY, z, playerX, footY, playerZ, destinationY); }
    public boolean minePlannedBlock(Minecraft mc, int nx, int by, int nz, int destinationY) { return miningDriver.minePlannedBlock(mc, this, nx, by, nz, destinationY); }
    public void releaseMiningWhileSandFalls(Minecraft mc) { miningDriver.releaseMiningWhileSandFalls(mc, this); }

    public String hud(Minecraft mc) {
        // Falls back to a fixed label when there is no waypoint.
        int[] c = structureWaypoint();
        if (c == null) return "Next Structure";
        // Measures to the block center (+0.5 on each axis) and truncates the square root of the
        // returned value to whole meters; a value of 100.0 shows as 10m.
        int dist = (int) Math.sqrt(mc.field_71439_g.func_70092_e(c[0] + 0.5, c[1] + 0.5, c[2] + 0.5));
        return c[0] + ", " + c[1] + ", " + c[2] + " (" + dist + "m)";
    }
}
