/*
 * Sequences client-side automation for puzzle solving, exploration, reward-chest looting, storage
 * trips and inventory cleanup. Forge events feed chat, block-interaction, render and HUD hooks,
 * but almost all work happens in clientTick at the END phase. clientTick runs a fixed priority
 * chain: a live storage recovery owns the tick, then world-change resets, deferred static
 * requests, inventory maintenance, reward collection, and finally puzzle detection, solving and
 * room-open recovery. Earlier branches that return keep later ones from running that tick. Shared
 * state is the solver session, the explorer, two looters, trash cleanup and one inventory baseline
 * handed to all three inventory workers. Static request flags let other code queue work for a
 * later tick.
 */
package com.ralsato.lootgamesolver.client;

import com.ralsato.lootgamesolver.client.loot.MinedDropStore;
import com.ralsato.lootgamesolver.client.loot.MinedDropTracker;
import com.ralsato.lootgamesolver.client.loot.PendingLootStore;
import com.ralsato.lootgamesolver.client.loot.RewardChestLooter;
import com.ralsato.lootgamesolver.client.puzzle.AutoPuzzleCoordinator;
import com.ralsato.lootgamesolver.client.puzzle.PuzzleCompletionGate;
import com.ralsato.lootgamesolver.client.puzzle.PuzzleTileNavigator;
import com.ralsato.lootgamesolver.client.puzzle.RoomOpenWatchdog;
import com.ralsato.lootgamesolver.client.puzzle.SolverSession;
import com.ralsato.lootgamesolver.client.storage.InventoryBaseline;
import com.ralsato.lootgamesolver.client.storage.StorageRecoveryController;
import com.ralsato.lootgamesolver.client.storage.TrashCleanup;
import com.ralsato.lootgamesolver.client.ui.ClientHudOverlay;
import com.ralsato.lootgamesolver.client.ui.StatusText;
import com.ralsato.lootgamesolver.client.ui.WorldOverlayRenderer;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.core.SolverAction;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.minecraft.LootGamesBridge;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.StatCollector;
import net.minecraft.world.World;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * One instance holds all per-world automation state, while the three static request flags are
 * shared across instances and are cleared only inside clientTick, each as it is acted on.
 */
public final class ClientHooks {

    /**
     * Request a checkpoint clear; it is carried out on the next client tick.
     */
    public static void requestClearCheckpoint() {
        clearCheckpointRequested = true;
    }

    /**
     * Consumed at the start of the next END-phase client tick, but only while automation is not
     * paused; until then the flag simply stays set.
     */
    public static void requestTravelModeRefresh() {
        travelModeRefreshRequested = true;
    }

    /**
     * Handled on a tick where both field_71439_g and field_71441_e are non-null; the pending
     * checkpoint must then pass the world, dimension and distance checks, or the player gets a "No
     * pending loot" message instead.
     */
    public static void requestResumeLoot() {
        resumeLootRequested = true;
    }

    /**
     * These request flags are static so they can be set without an instance; repeated requests
     * before the handling tick collapse into a single action.
     */
    private static boolean resumeLootRequested;

    private static boolean travelModeRefreshRequested;

    private static boolean clearCheckpointRequested;

    public static final ResourceLocation TEXTURE_UI_9SLICE = new ResourceLocation("lootgamesolver", "textures/gui/ui_9slice.png");

    public final SolverSession session = new SolverSession();
    public final Explorer exploration = new Explorer();
    private final WorldOverlayRenderer worldRenderer = new WorldOverlayRenderer(session, exploration);
    public final ClientKeyHandler keyHandler = new ClientKeyHandler();
    /**
     * Incremented once per fully processed tick; while no session is active it gates session.tick
     * to every 20th increment.
     */
    private int detectCounter = 0;
    public final LootGamesBridge puzzleBridge = new LootGamesBridge();
    public final PuzzleCompletionGate puzzleCompletion = new PuzzleCompletionGate();
    public final PuzzleTileNavigator tileNavigator = new PuzzleTileNavigator();
    private final RoomOpenWatchdog roomOpenWatchdog = new RoomOpenWatchdog();
    public final RewardChestLooter rewardLooter = new RewardChestLooter();
    /**
     * A second looter used only for packing the inventory before reward looting, so packing runs
     * separately from rewardLooter's own collection state.
     */
    public final RewardChestLooter preLootPacker = new RewardChestLooter();
    public final TrashCleanup trashCleanup = new TrashCleanup();
    /**
     * Mined-drop history for the current world; cleared on world change and handed again to
     * trashCleanup and both looters at that point.
     */
    private final MinedDropTracker minedDrops = new MinedDropTracker();
    /**
     * Created lazily once the player has ticked 40 times with a non-empty inventory; null until
     * then and again after each world change.
     */
    private MinedDropStore minedDropStore;
    /**
     * Non-null only during a storage trip, during which it takes over the whole client tick.
     */
    public StorageRecoveryController storageRecovery;
    /**
     * Makes the interrupted-storage-trip check happen at most once per world; storageResumeWait
     * counts qualifying ticks toward its 60-tick delay.
     */
    private boolean storageResumeChecked;
    private int storageResumeWait;
    /**
     * True while reward collection owns the tick; cleared on completion, pause, failure, a cleared
     * checkpoint or a world change.
     */
    public boolean rewardReturnPending;
    /**
     * When set alongside rewardReturnPending, trash cleanup and inventory packing run before
     * rewardLooter ticks; rewardPrePackingAttempted keeps packing from being started twice in one
     * collection.
     */
    public boolean rewardPreCleanupPending;
    public boolean rewardPrePackingAttempted;
    /**
     * Stage 0 means no cleanup and stage 1 runs trash cleanup while the explorer holds; the wait
     * counts ticks since entering, and the cooldown (100 after success, 200 after an abort) blocks
     * an immediate restart.
     */
    private int inventoryMaintenanceStage;
    private int inventoryMaintenanceWait;
    private int inventoryMaintenanceCooldown;
    /**
     * Ticks before reward-cluster detection may start collection again; set to 100 after a pause
     * or failure and to 0 when the checkpoint is cleared.
     */
    private int rewardLooterCooldown;
    /**
     * Set when the explorer, rather than a direct command, drove the current puzzle or reward
     * work, so a finished collection reports back through markStructureSolved and finishPuzzle.
     */
    public boolean explorationDriven;
    /**
     * One snapshot shared by trashCleanup and both looters; captured lazily by
     * ensureInventoryBaseline and dropped on world change.
     */
    public InventoryBaseline inventoryBaseline;
    /**
     * Block coordinates {x, y, z} of the chest-cluster center being collected, as returned by
     * nearbyRewardCenter or a checkpoint.
     */
    public int[] rewardCenter;
    public boolean automationPaused;
    /**
     * Counted down by one on each tick that gets past storage recovery; this class never sets it.
     */
    public int checkpointClearDoneTicks;

    // Whether the player was inside a dungeon room at the last check.
    public boolean wasInsideRoom;
    // World seen on the last tick; a change resets the per-world state.
    private World lastWorld;
    /**
     * Counts ticks in which any automation is running, per the check at the end of clientTick;
     * nothing here resets it.
     */
    public long totalActiveTicks = 0;

    // Number of puzzles solved.
    public int solvedPuzzles;

    /**
     * Only increments; nothing in this class resets the count.
     */
    public void recordPuzzleSolved() { solvedPuzzles++; }

    public final AutoPuzzleCoordinator autoPuzzle = new AutoPuzzleCoordinator();

    /**
     * && binds tighter than ||, so navigating or looting alone is enough, while solving, opening
     * or storage count only with explorationDriven set. Example: (false, false, false, true,
     * false, false) gives false; the same with explorationDriven true gives true.
     */
    public static boolean explorerHudActive(boolean navigating, boolean looting, boolean explorationDriven,
                                            boolean solving, boolean opening, boolean storage) {
        return navigating || looting || explorationDriven && (solving || opening || storage);
    }

    /**
     * A press pauses only when automation is not already paused and something is active.
     */
    public static boolean pauseOnExplorePress(boolean paused, boolean active) { return !paused && active; }

    /**
     * Resumes on release only after a short press (not a hold action) that found automation
     * already paused, so a press that itself caused the pause is not undone on release.
     */
    public static boolean resumeOnExploreRelease(boolean wasHeld, boolean holdAction, boolean paused, boolean pausedOnPress) {
        return wasHeld && !holdAction && paused && !pausedOnPress;
    }

    /**
     * Example: pausedAt 1000 and now 2500 gives true, now 3001 gives false; a pausedAt of 0 or
     * less, or a now earlier than pausedAt, always gives false.
     */
    public static boolean quickExploreRecovery(long pausedAt, long now) {
        return pausedAt > 0 && now >= pausedAt && now - pausedAt <= 2000L;
    }

    public static void drawNineSlice(ResourceLocation texture, int x, int y, int width, int height, Minecraft mc) {
        ClientHudOverlay.drawNineSlice(texture, x, y, width, height, mc);
    }

    public WorldOverlayRenderer getWorldRenderer() { return worldRenderer; }
    public Explorer getExploration() { return exploration; }

    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent ev) {
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent ev) {
        // Only events whose world has field_72995_K set are handled.
        if (ev.world == null || !ev.world.field_72995_K) return;
        // Block interaction can change a room puzzle; drop the cached dormant list so
        // detection re-scans.
        session.invalidateDormantCache();
    }

    @SubscribeEvent
    public void onChat(ClientChatReceivedEvent ev) {
        if (ev == null || ev.message == null) return;
        // Storage recovery sees every message while it exists, regardless of puzzle state.
        if (storageRecovery != null) storageRecovery.onChat(ev.message);
        // Completion messages are only captured while a puzzle is being solved.
        if (autoPuzzle.isSolving()) capturePuzzleMessage(ev.message);
    }

    /**
     * Walks the component tree depth-first: a translation component reports its key, plain text is
     * matched against the localized win and stage-complete strings, and every sibling from
     * func_150253_a is visited recursively, so a match nested anywhere reaches puzzleCompletion.
     */
    private void capturePuzzleMessage(IChatComponent message) {
        if (message instanceof ChatComponentTranslation) {
            puzzleCompletion.message(((ChatComponentTranslation) message).func_150268_i());
        } else if (StatCollector.func_74838_a("msg.lootgames.win").equals(message.func_150260_c())) {
            puzzleCompletion.message("msg.lootgames.win");
        } else if (StatCollector.func_74838_a("msg.lootgames.stage_complete").equals(message.func_150260_c())) {
            puzzleCompletion.message("msg.lootgames.stage_complete");
        }
        for (Object sibling : message.func_150253_a()) capturePuzzleMessage((IChatComponent) sibling);
    }

    // Update the exploration camera once per frame, at the start of rendering.
    @SubscribeEvent
    public void renderTick(TickEvent.RenderTickEvent ev) {
        if (ev.phase == TickEvent.Phase.START && exploration != null) {
            exploration.renderCamera(Minecraft.func_71410_x());
        }
    }

    @SubscribeEvent
    public void clientTick(TickEvent.ClientTickEvent ev) {
        // Only the END phase is handled, so each game tick is processed once.
        if (ev.phase != TickEvent.Phase.END) return;

        // Apply a deferred travel-mode refresh before the explorer ticks.
        if (travelModeRefreshRequested && exploration != null && !automationPaused) {
            travelModeRefreshRequested = false;
            exploration.refreshTravelMode(Minecraft.func_71410_x());
        }

        Minecraft mc = Minecraft.func_71410_x();

        // Key toggles run even while paused so the pause can be lifted from the keyboard.
        keyHandler.checkKeyToggles(mc, this);

        // Paused inside a world: nothing past the key check runs this tick.
        if (automationPaused && mc.field_71441_e != null && mc.field_71439_g != null) return;
        // Without a world or player the pause is dropped, so it does not carry into the next
        // session.
        if (mc.field_71441_e == null || mc.field_71439_g == null) automationPaused = false;

        // A running storage trip is exclusive: every other step below is skipped until tick
        // returns something other than WORKING.
        if (storageRecovery != null) {
            if (exploration != null) exploration.setAutomationStatus(storageRecovery.status());
            StorageRecoveryController.Result storageResult = storageRecovery.tick(mc);
            if (storageResult == StorageRecoveryController.Result.WORKING) return;
            // Checkpoint and failure text are read before the controller is discarded.
            PendingLootStore.Checkpoint checkpoint = storageRecovery.checkpoint();
            String storageFailure = storageRecovery.failureReason();
            storageRecovery = null;
            // Recording the current world keeps the world-change reset from cancelling, on the
            // next tick, the looter restarted here.
            lastWorld = mc.field_71441_e;
            // RETURNED restarts collection from the saved checkpoint center; RETURNED_UNSTORED and
            // any other result stop reward work and leave the checkpoint for a later /lgs
            // resumeLoot.
            if (storageResult == StorageRecoveryController.Result.RETURNED && mc.field_71441_e != null && mc.field_71439_g != null) {
                rewardCenter = checkpoint.center.clone();
                rewardLooter.start(mc, rewardCenter, checkpoint.game);
                rewardPreCleanupPending = false;
                rewardReturnPending = true;
                explorationDriven = exploration != null;
                mc.field_71439_g.func_145747_a(new ChatComponentText("§a[LootGameSolver] Storage trip complete; resuming saved rewards."));
            } else if (storageResult == StorageRecoveryController.Result.RETURNED_UNSTORED) {
                rewardReturnPending = false;
                rewardPreCleanupPending = false;
                if (mc.field_71439_g != null) mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] Returned to rewards, but storage was unavailable or full. Empty bags or storage, then use /lgs resumeLoot."));
            } else {
                rewardReturnPending = false;
                rewardPreCleanupPending = false;
                if (storageFailure != null && mc.field_71439_g != null) {
                    mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] " + storageFailure));
                }
                if (mc.field_71439_g != null) {
                    mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] Storage recovery stopped. Your unfinished rewards remain saved; check storage and use /lgs resumeLoot when back nearby."));
                }
                // The cursor warning is sent only when func_70445_o() on field_71071_by is
                // non-null.
                if (mc.field_71439_g != null && mc.field_71439_g.field_71071_by.func_70445_o() != null) {
                    mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] An item is on your cursor. Place it in an inventory slot before closing the screen."));
                }
            }
            // Even a finished trip consumes this tick.
            return;
        }

        if (checkpointClearDoneTicks > 0) checkpointClearDoneTicks--;

        // World change: unsaved mined drops are written first, then every piece of per-world
        // reward, maintenance and baseline state is reset so nothing from the previous world is
        // resumed.
        if (lastWorld != mc.field_71441_e) {
            if (minedDropStore != null && minedDrops.dirty()) minedDropStore.save(minedDrops);
            minedDropStore = null;
            minedDrops.clear();
            // The cleared tracker is handed again to each consumer before any of them ticks.
            trashCleanup.setMinedDrops(minedDrops);
            rewardLooter.setMinedDrops(minedDrops);
            preLootPacker.setMinedDrops(minedDrops);
            if (exploration != null) exploration.setInventoryMaintenance(false);
            inventoryMaintenanceStage = 0;
            inventoryMaintenanceCooldown = 0;
            storageResumeChecked = false;
            storageResumeWait = 0;
            wasInsideRoom = false;
            trashCleanup.reset();
            if (preLootPacker.active()) preLootPacker.cancel(mc);
            rewardLooter.cancel(mc);
            rewardReturnPending = false;
            rewardPreCleanupPending = false;
            explorationDriven = false;
            inventoryBaseline = null;
            trashCleanup.setBaseline(null);
            rewardLooter.setBaseline(null);
            preLootPacker.setBaseline(null);
            rewardPrePackingAttempted = false;
            rewardCenter = null;
            lastWorld = mc.field_71441_e;
            // A running puzzle is cancelled and movement keys released so steering does not
            // continue in the new world.
            if (!autoPuzzle.isIdle()) {
                session.cancel("World changed during puzzle automation");
                releaseMovementKeys(mc);
                puzzleCompletion.clear();
                autoPuzzle.reset();
            }
        }

        // Because ++storageResumeWait sits last in the &&, it only counts ticks where every other
        // condition holds; the 60th such tick performs the single check for this world.
        if (!storageResumeChecked && mc.field_71439_g != null && mc.field_71441_e != null
                && mc.field_71462_r == null && !session.isActive() && !rewardReturnPending
                && ++storageResumeWait >= 60) {
            storageResumeChecked = true;
            // An interrupted trip resumes only when a checkpoint exists and resumeAtStorage
            // accepts it; otherwise the one check is simply spent.
            PendingLootStore.Checkpoint pending = rewardLooter.pendingCheckpoint();
            if (pending != null) {
                StorageRecoveryController resumeRecovery = new StorageRecoveryController();
                ensureInventoryBaseline(mc);
                if (resumeRecovery.resumeAtStorage(mc, pending, inventoryBaseline)) {
                    storageRecovery = resumeRecovery;
                    explorationDriven = true;
                    mc.field_71439_g.func_145747_a(new ChatComponentText("§a[LootGameSolver] Resuming the interrupted storage trip."));
                    return;
                }
            }
        }

        // Cooldowns advance on every tick that reaches this point, even when later branches
        // return.
        trashCleanup.advanceCooldown();
        if (inventoryMaintenanceCooldown > 0) inventoryMaintenanceCooldown--;
        if (rewardLooterCooldown > 0) rewardLooterCooldown--;

        // Refresh whether the player is inside a dungeon room once per second.
        if (exploration != null && mc.field_71439_g != null && mc.field_71441_e != null && mc.field_71439_g.field_70173_aa % 20 == 0) {
            wasInsideRoom = exploration.inDungeonRoom(mc);
        }

        // Drive the explorer before the loot and puzzle handling below.
        if (exploration != null) {
            // The final clause groups as inDungeonRoom && hasUncollectedCluster, so standing in a
            // room counts as room work only while it still holds unlooted reward chests.
            boolean roomWorkActive = autoPuzzle.isActive() || session.isActive()
                    || rewardReturnPending || storageRecovery != null || rewardLooter.active()
                    || exploration.inDungeonRoom(mc)
                    && rewardLooter.hasUncollectedCluster(mc, exploration.verifiedRoomCenter(mc));
            if (roomWorkActive) exploration.suspendStructureSearchForRoomWork(mc);
            // During reward return the explorer's route is narrowed to the looter's expected view.
            if (rewardReturnPending) {
                exploration.suspendUnrelatedRouteForRewards(mc, rewardLooter.expectedView());
            }
            exploration.tick(mc, session.isActive(), roomWorkActive);
        }

        if (mc.field_71439_g != null && mc.field_71441_e != null) {
            // Store creation waits for 40 player ticks and a non-empty inventory; the file sits
            // under field_71412_D/config/lootgamesolver and is keyed by the world identity and the
            // player's func_110124_au string.
            if (minedDropStore == null && mc.field_71439_g.field_70173_aa >= 40 && hasInventoryContents(mc)) {
                minedDropStore = new MinedDropStore(new File(mc.field_71412_D, "config/lootgamesolver"),
                        Explorer.worldIdentity(mc), mc.field_71439_g.func_110124_au().toString());
                minedDropStore.load(minedDrops);
                // The first observation after loading passes false for the mining flag.
                minedDrops.observe(MinedDropTracker.inventory(mc), false, MinedDropTracker::eligible);
            }
            // Mining is attributed only while the explorer reports observing, no session or reward
            // return runs, and field_71462_r is null.
            boolean observeMining = exploration != null && exploration.observingMinedDrops()
                    && !session.isActive() && !rewardReturnPending && mc.field_71462_r == null;
            if (minedDropStore != null) {
                minedDrops.observe(MinedDropTracker.inventory(mc), observeMining, MinedDropTracker::eligible);
                // Dirty data is written at most once per 20 player ticks; a world change forces a
                // save.
                if (minedDrops.dirty() && mc.field_71439_g.field_70173_aa % 20 == 0) {
                    minedDropStore.save(minedDrops);
                }
            }
        }

        if (mc.field_71439_g != null && mc.field_71441_e != null) {
            // Static requests wait here until both field_71439_g and field_71441_e exist.
            if (clearCheckpointRequested) {
                clearCheckpointRequested = false;
                // Clearing drops the saved checkpoint, cancels both looters and zeroes the
                // cooldown so detection may start a fresh collection.
                rewardLooter.clearCheckpoint();
                if (rewardLooter.active()) rewardLooter.cancel(mc);
                if (preLootPacker.active()) preLootPacker.cancel(mc);
                rewardReturnPending = false;
                rewardPreCleanupPending = false;
                rewardCenter = null;
                if (exploration != null) exploration.clearLastCheckpoint(mc);
                rewardLooterCooldown = 0;
                mc.field_71439_g.func_145747_a(new ChatComponentText("§a[LootGameSolver] Checkpoint cleared."));
            }
            if (resumeLootRequested) {
                resumeLootRequested = false;
                PendingLootStore.Checkpoint pending = rewardLooter.pendingCheckpoint();
                // Rejected unless a checkpoint exists for this world identity and dimension and
                // its center, taken at the block middle, is within func_70092_e 256.0 of the
                // player.
                if (pending == null || !pending.world.equals(Explorer.worldIdentity(mc))
                        || pending.dimension != mc.field_71441_e.field_73011_w.field_76574_g
                        || mc.field_71439_g.func_70092_e(pending.center[0] + 0.5, pending.center[1] + 0.5, pending.center[2] + 0.5) > 256.0) {
                    mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] No pending loot nearby in this world and dimension."));
                } else if (session.isActive() || rewardReturnPending || mc.field_71462_r != null
                        || exploration != null && exploration.navigating()) {
                    mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] Stop other automation and close screens before resuming loot."));
                } else {
                    // Resuming skips pre-cleanup and goes straight to looting with the
                    // checkpoint's game.
                    rewardCenter = pending.center.clone();
                    ensureInventoryBaseline(mc);
                    rewardLooter.start(mc, rewardCenter, pending.game);
                    explorationDriven = exploration != null;
                    rewardPreCleanupPending = false;
                    rewardReturnPending = true;
                    mc.field_71439_g.func_145747_a(new ChatComponentText("§a[LootGameSolver] Resuming the saved reward collection."));
                }
            }

            // Once started, maintenance owns the tick: every path through this block returns.
            if (inventoryMaintenanceStage != 0) {
                // Aborts when the explorer is neither navigating nor awaiting puzzle arrival, a
                // puzzle session or reward return takes over, or exploration is disabled; the
                // 200-tick cooldown keeps it from restarting at once.
                if (exploration == null || (!exploration.navigating() && !exploration.puzzleArrivalPending)
                        || session.isActive() || rewardReturnPending
                        || !LootGameSolverConfig.enabled || !LootGameSolverConfig.explorationEnabled) {
                    if (exploration != null) {
                        exploration.setInventoryMaintenance(false);
                        exploration.setAutomationStatus(null);
                    }
                    if (rewardLooter.active()) rewardLooter.cancel(mc);
                    inventoryMaintenanceStage = 0;
                    inventoryMaintenanceCooldown = 200;
                    return;
                }
                // The wait counter starts at 0, so the first three ticks return; from the fourth,
                // the explorer must also report ready.
                if (++inventoryMaintenanceWait < 4 || !exploration.inventoryMaintenanceReady(mc)) return;
                if (inventoryMaintenanceStage == 1) {
                    // An open screen blocks starting cleanup, but not continuing one already
                    // running.
                    if (!trashCleanup.active() && mc.field_71462_r != null) return;
                    // tick returning true means cleanup is still working; when it returns false or
                    // cleanup was never needed, maintenance ends with a 100-tick cooldown.
                    if (trashCleanup.active() || trashCleanup.shouldClean(mc)) {
                        if (trashCleanup.tick(mc, true)) {
                            exploration.setAutomationStatus(trashCleanup.status());
                            return;
                        }
                    }
                    exploration.setInventoryMaintenance(false);
                    exploration.setAutomationStatus(null);
                    inventoryMaintenanceStage = 0;
                    inventoryMaintenanceCooldown = 100;
                }
                return;
            }

            if (rewardReturnPending) {
                // Example: center (0,64,0) and player at (20.5,64,25.5) give dx 20, dz 25, 400 +
                // 625 = 1025 > 1024, so collection pauses and a checkpoint is saved for /lgs
                // resumeLoot.
                if (rewardCenter != null && rewardCollectionTooFar(mc.field_71439_g.field_70165_t,
                        mc.field_71439_g.field_70163_u, mc.field_71439_g.field_70161_v, rewardCenter)) {
                    boolean saved = rewardLooter.saveCheckpoint(mc) != null;
                    if (preLootPacker.active()) preLootPacker.cancel(mc);
                    rewardLooter.cancel(mc);
                    rewardReturnPending = false;
                    rewardPreCleanupPending = false;
                    rewardLooterCooldown = 100;
                    if (exploration != null && exploration.navigating()) {
                        exploration.stop(mc, "Reward collection paused");
                    }
                    mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] Reward collection paused: too far from the room."
                            + (saved ? " Return nearby and use /lgs resumeLoot." : " Could not save the reward checkpoint.")));
                    return;
                }
                // Pre-cleanup order: wait for the explorer's cleanup delay, run trash cleanup,
                // make one packing attempt, then tick packing until inactive; looting starts only
                // after all of these.
                if (rewardPreCleanupPending) {
                    if (exploration != null && !exploration.inventoryCleanupDelayPassed()) return;
                    if (!rewardPrePackingAttempted) {
                        // The cooldown is cleared so cleanup can run immediately instead of
                        // waiting out an earlier run.
                        trashCleanup.clearCooldown();
                        if (trashCleanup.active() || trashCleanup.shouldClean(mc)) {
                            if (trashCleanup.tick(mc, true)) {
                                if (exploration != null) exploration.setAutomationStatus(trashCleanup.status());
                                return;
                            }
                        }
                        // Marked before starting so a failed start is not retried every tick.
                        rewardPrePackingAttempted = true;
                        preLootPacker.setBaseline(inventoryBaseline);
                        if (preLootPacker.startInventoryPacking(mc)) {
                            if (exploration != null) exploration.setAutomationStatus("Packing inventory before looting");
                            return;
                        }
                    }
                    if (preLootPacker.active()) {
                        // The packer ticks with a null explorer; its status replaces the HUD text
                        // while it works.
                        preLootPacker.tick(mc, null);
                        if (exploration != null) exploration.setAutomationStatus(preLootPacker.status());
                        if (preLootPacker.active()) return;
                    }
                    rewardPreCleanupPending = false;
                    rewardPrePackingAttempted = false;
                }

                rewardLooter.tick(mc, exploration);
                if (exploration != null) exploration.setAutomationStatus(rewardLooter.status());
                // Once the looter stops, its status text decides the outcome; these exact strings
                // must stay in step with RewardChestLooter.
                if (!rewardLooter.active()) {
                    if ("Reward chest unreachable; collection paused".equals(rewardLooter.status())) {
                        rewardReturnPending = false;
                        rewardPreCleanupPending = false;
                        rewardLooterCooldown = 100;
                        if (exploration != null) exploration.setAutomationStatus(rewardLooter.status());
                        return;
                    }
                    // A storage trip is tried only with that full-inventory status, a negative
                    // func_70447_i(), no screen and no navigation; if any of these fails and the
                    // looter is not completed, nothing else happens and the status is checked
                    // again next tick.
                    if ("Inventory and backpacks full; rewards remain in chest".equals(rewardLooter.status())
                            && mc.field_71439_g != null
                            && mc.field_71439_g.field_71071_by.func_70447_i() < 0
                            && mc.field_71462_r == null
                            && (exploration == null || !exploration.navigating())) {
                        // startStorageRecovery returns false when there is no checkpoint, its
                        // center differs, or the controller refuses to start.
                        if (startStorageRecovery(mc, rewardLooter.pendingCheckpoint())) return;
                        rewardReturnPending = false;
                        rewardPreCleanupPending = false;
                        rewardLooterCooldown = 100;
                        if (exploration != null) exploration.stop(mc, "Reward collection paused");
                        mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] Reward collection paused: storage is unavailable. "
                                + (rewardLooter.pendingCheckpoint() != null ? "Use /lgs resumeLoot after making space." : "Could not save the reward checkpoint.")));
                        return;
                    }
                    // A completed collection runs trash cleanup to the end, then, if the explorer
                    // drove the work, marks the structure solved and finishes the puzzle there.
                    if (rewardLooter.completed()) {
                        if (trashCleanup.active() || trashCleanup.shouldClean(mc)) {
                            if (trashCleanup.tick(mc, true)) {
                                if (exploration != null) exploration.setAutomationStatus(trashCleanup.status());
                                return;
                            }
                        }
                        rewardReturnPending = false;
                        rewardPreCleanupPending = false;
                        if (explorationDriven && exploration != null) {
                            if (rewardCenter != null) exploration.markStructureSolved(mc, rewardCenter);
                            exploration.finishPuzzle(mc, true);
                        }
                    } else if (!("Inventory and backpacks full; rewards remain in chest".equals(rewardLooter.status())
                            || "No available backpack; items kept".equals(rewardLooter.status()))) {
                        boolean saved = rewardLooter.saveCheckpoint(mc) != null;
                        rewardReturnPending = false;
                        rewardPreCleanupPending = false;
                        rewardLooterCooldown = 100;
                        mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] " + rewardLooter.status()
                                + (saved ? " Rewards saved; use /lgs resumeLoot nearby." : "")));
                    }
                }
                return;
            }

            // Cleanup starts only with no puzzle session, cooldown 0, the explorer moving or
            // awaiting puzzle arrival, inventory pressure or trash to clean, a safe spot for the
            // current mode, no screen and func_70445_o() null; the baseline is captured first so
            // trashCleanup has it.
            if (!session.isActive() && inventoryMaintenanceCooldown == 0
                    && exploration != null && (exploration.navigating() || exploration.puzzleArrivalPending)
                    && (trashCleanup.inventoryPressure(mc) || trashCleanup.shouldClean(mc))
                    && (exploration.navigating() ? exploration.inventoryCleanupSafe(mc)
                    : exploration.puzzleArrivalCleanupSafe(mc))
                    && mc.field_71462_r == null
                    && mc.field_71439_g.field_71071_by.func_70445_o() == null) {
                ensureInventoryBaseline(mc);
                inventoryMaintenanceStage = 1;
                inventoryMaintenanceWait = 0;
                exploration.setInventoryMaintenance(true);
                exploration.setAutomationStatus("Preparing inventory cleanup");
                return;
            }

            // Pause the solver and navigator while a screen is open; an active inventory
            // transfer keeps ticking.
            if (mc.field_71462_r != null) {
                tileNavigator.pause(true);
                if (session.inventoryTransferActive()) session.tick();
                else session.pauseForScreen();
                return;
            }

            // While exploring, or after a failed puzzle, collect nearby reward chests or
            // send the explorer to the room's puzzle.
            if (exploration != null
                    && (exploration.navigating()
                    || explorationDriven && autoPuzzle.getState() == AutoPuzzleCoordinator.State.FAILED)
                    && (autoPuzzle.isIdle()
                    || autoPuzzle.getState() == AutoPuzzleCoordinator.State.FAILED)
                    && !session.isActive() && rewardLooterCooldown == 0
                    && mc.field_71439_g.field_70173_aa % 20 == 0
                    && (exploration.inDungeonRoom(mc)
                    || explorationDriven && autoPuzzle.getState() == AutoPuzzleCoordinator.State.FAILED
                    && autoPuzzle.getRewardCenter() != null)) {
                int[] current = exploration.verifiedRoomCenter(mc);
                // After a failure outside a verified room, the coordinator's remembered reward
                // center serves as the anchor.
                if (current == null && autoPuzzle.getState() == AutoPuzzleCoordinator.State.FAILED) {
                    current = autoPuzzle.getRewardCenter();
                }
                int[] active = nearbyRewardCenter(mc, current);
                // A cluster with chests left switches straight into collection with pre-cleanup,
                // discarding the coordinator's puzzle state.
                if (active != null && rewardLooter.hasUncollectedCluster(mc, active)) {
                    autoPuzzle.reset();
                    exploration.prepareRewardCollection(mc, active);
                    rewardCenter = active;
                    explorationDriven = true;
                    ensureInventoryBaseline(mc);
                    rewardLooter.start(mc, active, MiniGame.UNKNOWN);
                    rewardPreCleanupPending = true;
                    rewardPrePackingAttempted = false;
                    rewardReturnPending = true;
                    exploration.setAutomationStatus("Collecting reward chests");
                    return;
                }
                // Puzzle lookup only applies while navigating, not in the failed-puzzle case.
                if (!exploration.navigating()) return;
                // Locate the room's puzzle: floor activator, then master block, then game center.
                int[] target = puzzleBridge.nearbyFloorActivator();
                if (target == null) target = puzzleBridge.nearbyMasterBlock(exploration.verifiedRoomCenter(mc));
                if (target == null) { Object game = puzzleBridge.nearbyGame(true); if (game != null) target = puzzleBridge.gameCenter(game); }
                if (target != null) {
                    exploration.interruptSearchForRoomPuzzle(mc, target);
                }
            }

            // An arrival starts the coordinator from the explorer's puzzle position and marks the
            // work as explorer-driven.
            if (exploration != null && exploration.consumePuzzleArrival() && autoPuzzle.isIdle()) {
                explorationDriven = true;
                autoPuzzle.startFromExploration(exploration.puzzlePosition(), mc.field_71441_e, puzzleCompletion);
            }

            // The solving-stage check runs before session.tick and autoPuzzle.tick on each tick.
            autoPuzzle.checkSolvingStage(mc, puzzleBridge, exploration, session, puzzleCompletion, tileNavigator);

            detectCounter++;
            // An active session ticks every tick; otherwise detection runs on every 20th pass. The
            // argument is true while the tile navigator is not moving.
            if (session.isActive() || detectCounter % 20 == 0) session.tick(!tileNavigator.moving());

            autoPuzzle.tick(mc, puzzleBridge, exploration, session, puzzleCompletion, rewardLooter, this);

            if (exploration != null) {
                // The watchdog gets a room only while exploration or an explorer-driven puzzle is
                // in play and no session or reward return runs; otherwise it is given null.
                boolean recoverablePuzzle = !session.isActive() && !rewardReturnPending
                        && (exploration.navigating() || explorationDriven && !autoPuzzle.isIdle());
                int[] expectedRoom = recoverablePuzzle ? exploration.verifiedRoomCenter(mc) : null;
                RoomOpenWatchdog.Action recovery = roomOpenWatchdog.tick(expectedRoom, recoverablePuzzle);
                // Watchdog status is shown on RETRY, or whenever the coordinator is idle.
                if (expectedRoom != null && (recovery == RoomOpenWatchdog.Action.RETRY || autoPuzzle.isIdle())) {
                    exploration.setAutomationStatus(roomOpenWatchdog.status());
                }
                // On any non-WAIT action a nearby reward cluster takes priority; otherwise SKIP
                // abandons the room and any other action restarts the puzzle manually.
                if (recovery != RoomOpenWatchdog.Action.WAIT) {
                    int[] active = nearbyRewardCenter(mc, expectedRoom);
                    if (active != null) {
                        roomOpenWatchdog.reset();
                        autoPuzzle.reset();
                        exploration.prepareRewardCollection(mc, active);
                        rewardCenter = active;
                        explorationDriven = true;
                        ensureInventoryBaseline(mc);
                        rewardLooter.start(mc, active, MiniGame.UNKNOWN);
                        rewardPreCleanupPending = true;
                        rewardPrePackingAttempted = false;
                        rewardReturnPending = true;
                    } else if (recovery == RoomOpenWatchdog.Action.SKIP) {
                        roomOpenWatchdog.reset();
                        autoPuzzle.reset();
                        session.cancel("Skipping unopenable room");
                        releaseMovementKeys(mc);
                        exploration.skipUnopenableRoom(mc, expectedRoom);
                        mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] Could not open this room after three retries; moving on."));
                    } else {
                        int[] master = puzzleBridge.nearbyMasterBlock(expectedRoom);
                        int[] floor = puzzleBridge.nearbyFloorActivator();
                        Object nearby = puzzleBridge.nearbyGame(true);
                        // Focus order: master block, then floor activator, then the room center
                        // when no game is near, else the game's center.
                        int[] focus = master != null ? master : floor != null ? floor
                                : nearby == null ? expectedRoom : puzzleBridge.gameCenter(nearby);
                        exploration.stop(mc, "Retrying room puzzle");
                        explorationDriven = true;
                        // If every lookup gave null the room center is used; the floor activator
                        // is passed separately.
                        autoPuzzle.startManual(focus != null ? focus : expectedRoom, floor, mc.field_71441_e, puzzleCompletion);
                    }
                }
            }

            // An active session halts navigation each tick and steers toward the current tile;
            // without one the tile navigator is stopped.
            if (session.isActive()) {
                if (exploration != null && exploration.navigating()) {
                    exploration.stop(mc, "Solving puzzle in progress");
                }
                tileNavigator.pause(false);
                handleAutoMovement(mc);
            } else tileNavigator.stop();

            // Groups as session || autoPuzzle || (exploration != null && (navigating ||
            // rewardReturnPending)).
            if (session.isActive() || autoPuzzle.isActive() || exploration != null
                    && (exploration.navigating() || rewardReturnPending)) totalActiveTicks++;
        }
    }

    public void startPuzzleSolver() { autoPuzzle.startPuzzleSolver(Minecraft.func_71410_x(), puzzleBridge, session, this); }
    public boolean isExplorationDriven() { return explorationDriven; }
    /**
     * Resetting rewardPrePackingAttempted on every change lets a new pre-cleanup pack once more.
     */
    public void setRewardPreCleanupPending(boolean pending) {
        rewardPreCleanupPending = pending;
        rewardPrePackingAttempted = false;
    }
    public void setRewardReturnPending(boolean pending) {
        rewardReturnPending = pending;
    }

    /**
     * Stores a copy so later changes to the caller's array do not move the target.
     */
    public void setRewardCenter(int[] center) { rewardCenter = center == null ? null : center.clone(); }

    /**
     * Recovery is refused when no checkpoint exists or its center differs from the looter's
     * center, with rewardCenter as the fallback; if neither center is known, any checkpoint is
     * accepted.
     */
    private boolean startStorageRecovery(Minecraft mc, PendingLootStore.Checkpoint checkpoint) {
        if (checkpoint == null) return false;
        int[] expectedCenter = rewardLooter.rewardCenter();
        if (expectedCenter == null) expectedCenter = rewardCenter;
        if (expectedCenter != null && !Arrays.equals(expectedCenter, checkpoint.center)) return false;
        StorageRecoveryController recovery = new StorageRecoveryController();
        if (!recovery.start(mc, checkpoint, inventoryBaseline)) return false;
        storageRecovery = recovery;
        if (exploration != null) exploration.setAutomationStatus("Preparing storage trip");
        return true;
    }

    public InventoryBaseline getInventoryBaseline() { return inventoryBaseline; }

    /**
     * True as soon as any slot from MinedDropTracker.inventory is non-null; an empty inventory
     * gives false.
     */
    private static boolean hasInventoryContents(Minecraft mc) {
        for (ItemStack stack : MinedDropTracker.inventory(mc)) if (stack != null) return true;
        return false;
    }

    /**
     * Pausing fans out to the tile navigator, explorer and storage recovery; on pause the player's
     * field_70159_w and field_70179_y are zeroed and func_70031_b(false) is called, while
     * unpausing restores none of these.
     */
    public void setAutomationPaused(Minecraft mc, boolean paused) {
        automationPaused = paused;
        tileNavigator.pause(paused);
        if (exploration != null) exploration.pauseAutomation(paused);
        if (storageRecovery != null) storageRecovery.pause(paused);
        if (paused && mc.field_71439_g != null) {
            mc.field_71439_g.field_70159_w = 0;
            mc.field_71439_g.field_70179_y = 0;
            mc.field_71439_g.func_70031_b(false);
        }
    }

    /**
     * The same instance is handed to all three inventory workers, so they share one snapshot.
     */
    public void captureInventoryBaseline(Minecraft mc) {
        inventoryBaseline = InventoryBaseline.capture(mc);
        trashCleanup.setBaseline(inventoryBaseline);
        rewardLooter.setBaseline(inventoryBaseline);
        preLootPacker.setBaseline(inventoryBaseline);
    }

    /**
     * Keeps the first capture until a world change clears it, so later starts reuse it.
     */
    public void ensureInventoryBaseline(Minecraft mc) {
        if (inventoryBaseline == null) captureInventoryBaseline(mc);
    }

    public static int[] nearbyRewardCenter(Minecraft mc) { return nearbyRewardCenter(mc, null); }

    /**
     * A null anchor accepts any position; otherwise each axis must be within 5, so anchor
     * (100,64,100) accepts (104,60,95) but not (106,64,100).
     */
    public static boolean rewardClusterMatches(int[] anchor, int x, int y, int z) {
        return anchor == null || Math.abs(anchor[0] - x) <= 5
                && Math.abs(anchor[2] - z) <= 5 && Math.abs(anchor[1] - y) <= 5;
    }

    /**
     * The horizontal limit is a 32-block radius (1024 = 32 squared) around the block center; the
     * vertical limit is 24 blocks from the center y.
     */
    public static boolean rewardCollectionTooFar(double x, double y, double z, int[] center) {
        double dx = x - (center[0] + 0.5), dz = z - (center[2] + 0.5);
        return dx * dx + dz * dz > 1024.0 || Math.abs(y - center[1]) > 24.0;
    }

    /**
     * Finds the center of a ring of chests: each chest's four horizontal neighbours are tried as a
     * candidate center, and one counts when at least three collected chests at the same y touch it
     * edge-on.
     */
    public static int[] nearbyRewardCenter(Minecraft mc, int[] anchor) {
        List<TileEntityChest> chests = new ArrayList<TileEntityChest>();
        // Only chests within func_70092_e 256.0 of the player take part; field_71441_e and
        // field_71439_g must be non-null here.
        for (Object o : mc.field_71441_e.field_147482_g) {
            if (!(o instanceof TileEntityChest)) continue;
            TileEntityChest chest = (TileEntityChest) o;
            if (mc.field_71439_g.func_70092_e(chest.field_145851_c + 0.5, chest.field_145848_d + 0.5, chest.field_145849_e + 0.5) <= 256.0) chests.add(chest);
        }
        int[] best = null;
        double nearest = Double.MAX_VALUE;
        for (TileEntityChest origin : chests) {
            int ox = origin.field_145851_c, oy = origin.field_145848_d, oz = origin.field_145849_e;
            for (int[] axis : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                // Example: chests at (9,64,10), (11,64,10) and (10,64,11); from (10,64,11) with
                // axis (0,-1) the candidate (10,64,10) touches all three, so present is 3. The
                // candidate cell itself is never counted.
                int cx = ox + axis[0], cz = oz + axis[1], present = 0;
                for (TileEntityChest chest : chests) if (chest.field_145848_d == oy && Math.abs(chest.field_145851_c - cx) + Math.abs(chest.field_145849_e - cz) == 1) present++;
                if (present >= 3 && rewardClusterMatches(anchor, cx, oy, cz)) {
                    // Rank clusters by distance to the anchor room, or to the player when
                    // there is no anchor.
                    double score = anchor == null
                            ? mc.field_71439_g.func_70092_e(cx + 0.5, oy, cz + 0.5)
                            : Math.pow(anchor[0] - cx, 2) + Math.pow(anchor[1] - oy, 2) + Math.pow(anchor[2] - cz, 2);
                    // Strict less-than keeps the first of equal scores, and the same candidate
                    // reached from several chests scores the same; null is returned when no
                    // candidate qualifies.
                    if (score < nearest) { nearest = score; best = new int[]{cx, oy, cz}; }
                }
            }
        }
        return best;
    }

    /**
     * Called only while a session is active; with no action or no block position the keys are
     * released, and a failed navigator tick cancels the session and holds the explorer.
     */
    private void handleAutoMovement(Minecraft mc) {
        if (mc.field_71439_g == null || mc.field_71439_g.field_71158_b == null || mc.field_71462_r != null) return;
        SolverAction action = session.getActiveAction();
        if (action == null) { releaseMovementKeys(mc); return; }
        int[] tile = session.getBlockPos(action.position);
        if (tile == null) { releaseMovementKeys(mc); return; }
        if (!tileNavigator.tick(mc, tile)) {
            tileNavigator.stop();
            session.cancel("No safe route to a visible puzzle tile");
            if (exploration != null) exploration.setAutomationStatus("Puzzle tile unreachable; explorer held");
        }
    }

    /**
     * Stops the navigator, clears the player's movement fields and func_70031_b, and sets
     * field_151444_V's state through KeyBinding.func_74510_a from what GameSettings.func_100015_a
     * reports.
     */
    public void releaseMovementKeys(Minecraft mc) {
        tileNavigator.stop();
        if (mc.field_71439_g != null) {
            mc.field_71439_g.func_70031_b(false);
            mc.field_71439_g.field_70159_w = 0;
            mc.field_71439_g.field_70179_y = 0;
            if (mc.field_71439_g.field_71158_b != null) {
                mc.field_71439_g.field_71158_b.field_78900_b = 0;
                mc.field_71439_g.field_71158_b.field_78901_c = false;
            }
        }
        if (mc.field_71474_y != null && mc.field_71474_y.field_151444_V != null) {
            KeyBinding.func_74510_a(mc.field_71474_y.field_151444_V.func_151463_i(),
                    GameSettings.func_100015_a(mc.field_71474_y.field_151444_V));
        }
    }

    @SubscribeEvent
    public void overlay(RenderGameOverlayEvent.Text ev) {
        ClientHudOverlay.render(this, ev);
    }

    private static String compactStatus(String status) { return StatusText.solver(status); }

    /** Short holds show the plain label; longer holds fill it in yellow from the left. */
    public static String explorerKeyLabel(String key, boolean enabled, int heldTicks) {
        return explorerKeyLabel(key, enabled, heldTicks, false);
    }

    /**
     * Color is §f when paused, §a when enabled, else §7. Example with key "EXPLORE" (7 chars):
     * heldTicks 12 gives (12 - 4) * 7 / 16 = 3, so "EXP" is yellow; heldTicks 20 fills all 7;
     * below 5 nothing is filled.
     */
    public static String explorerKeyLabel(String key, boolean enabled, int heldTicks, boolean paused) {
        String muted = paused ? "§f" : enabled ? "§a" : "§7";
        if (heldTicks < 5) return muted + key;
        int filled = Math.min(key.length(), Math.max(0, (heldTicks - 4) * key.length() / 16));
        return "§e" + key.substring(0, filled) + muted + key.substring(filled);
    }
}
