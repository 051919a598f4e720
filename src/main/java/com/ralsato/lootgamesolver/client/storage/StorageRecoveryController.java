/*
 * Drives one storage-recovery trip per tick. It first walks to a clear spot near the saved loot
 * checkpoint, then lets StorageTripRunner set the return warp, travel to storage and come back,
 * and performs the deposit while the trip is in DEPOSITING. During that phase it may wait on an
 * optional drop-off session before running StorageDepositCoordinator. Chat messages are fed to the
 * trip so it can recognise the return-warp confirmation, and tick relies on the checkpoint stored
 * by start or resumeAtStorage.
 */
package com.ralsato.lootgamesolver.client.storage;

import com.ralsato.lootgamesolver.client.loot.PendingLootStore;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.StatCollector;

/** Coordinates clear return-warp setup, travel, depositing, and returning. */
public final class StorageRecoveryController {
    public enum Result { WORKING, RETURNED, RETURNED_UNSTORED, FAILED }
    private final StorageTripRunner trip = new StorageTripRunner();
    private final ReturnWarpPositioner positioner = new ReturnWarpPositioner();
    private boolean positioning, cancelled;
    private String failureReason;
    private PendingLootStore.Checkpoint checkpoint; private InventoryBaseline baseline;
    private StorageDepositCoordinator deposit; private BogoDropOffBridge.Session bogo;
    private boolean dropOffChecked, returnWithoutDeposit; private int dropOffWait, dropOffSettle;
    public void pause(boolean paused) { positioner.pause(paused); }
    public boolean start(Minecraft mc, PendingLootStore.Checkpoint saved, InventoryBaseline baseline) {
        // Refuses unless the world and dimension match the checkpoint, its center has three
        // coordinates, the player is within 16 blocks of the center block's middle (squared
        // distance 256), storage is configured for this world and no screen is open.
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null || saved == null || !Explorer.worldIdentity(mc).equals(saved.world) || mc.field_71441_e.field_73011_w.field_76574_g != saved.dimension || saved.center == null || saved.center.length != 3 || mc.field_71439_g.func_70092_e(saved.center[0] + .5D, saved.center[1] + .5D, saved.center[2] + .5D) > 256D || !StorageTripPolicy.destinationConfigured(LootGameSolverConfig.storageEnabled, LootGameSolverConfig.storageWorld, Explorer.worldIdentity(mc), LootGameSolverConfig.storageDestination, LootGameSolverConfig.storageTargets) || mc.field_71462_r != null) return false;
        // Still returns true when no clear area is found; the stored failure reason makes the
        // first tick report FAILED.
        this.checkpoint = saved; this.baseline = baseline; positioning = positioner.start(mc, saved.center); if (!positioning) failureReason = "No clear supported 3x3 area was found for the return warp."; return true;
    }
    public boolean resumeAtStorage(Minecraft mc, PendingLootStore.Checkpoint saved, InventoryBaseline baseline) { if (!trip.resumeAtStorage(mc, saved)) return false; this.checkpoint = saved; this.baseline = baseline; return true; }
    public void onChat(IChatComponent message) {
        // Passes the translation key when there is one, the plain text, and the locally formatted
        // warp-set message for the reserved return warp, so the trip can match either form.
        if (message == null) return; String key = message instanceof ChatComponentTranslation ? ((ChatComponentTranslation) message).func_150268_i() : null; String expected = StatCollector.func_74837_a("serverutilities.lang.warps.set", StorageWarpFeedback.RETURN_WARP); trip.onChat(key, message.func_150260_c(), expected);
        // Siblings are walked recursively, so a confirmation nested inside a larger message is
        // still seen.
        for (IChatComponent sibling : message.func_150253_a()) onChat(sibling);
    }
    public Result tick(Minecraft mc) {
        if (cancelled || failureReason != null) return Result.FAILED;
        if (positioning) {
            // Leaving the checkpoint's world or dimension during the walk ends the recovery.
            if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null || !checkpoint.world.equals(Explorer.worldIdentity(mc)) || checkpoint.dimension != mc.field_71441_e.field_73011_w.field_76574_g) { positioner.stop(); return Result.FAILED; }
            ReturnWarpPositioner.Result result = positioner.tick(mc);
            if (result == ReturnWarpPositioner.Result.FAILED) { positioner.stop(); failureReason = "Could not reach a clear 3x3 area for the return warp."; return Result.FAILED; }
            if (result == ReturnWarpPositioner.Result.WORKING) return Result.WORKING;
            // The trip starts only once positioning has finished.
            positioning = false; if (!trip.start(mc, true)) return Result.FAILED;
        }
        trip.tick(mc); StorageTripState.Phase phase = trip.phase();
        if (phase == StorageTripState.Phase.FAILED) { if (bogo != null) bogo.close(); if (deposit != null) deposit.cancel(mc); return Result.FAILED; }
        if (phase == StorageTripState.Phase.READY_TO_RESUME) return returnWithoutDeposit ? Result.RETURNED_UNSTORED : Result.RETURNED;
        if (phase != StorageTripState.Phase.DEPOSITING) return Result.WORKING;
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return Result.WORKING;
        // The drop-off check waits for any open screen to close, and it runs at most once per
        // trip.
        if (!dropOffChecked && mc.field_71462_r != null) return Result.WORKING;
        if (!dropOffChecked) { dropOffChecked = true; if (BogoDropOffBridge.available() && BogoDropOffBridge.safeToRequest(mc)) { bogo = new BogoDropOffBridge.Session(); if (!bogo.start()) bogo = null; } }
        if (bogo != null) {
            int response = bogo.response();
            // A negative response or more than 600 waiting ticks closes the session. Response 0
            // keeps waiting, and after a nonzero response it settles for five ticks; on the fifth
            // such tick it closes and deposits in the same tick.
            if (response >= 0 && ++dropOffWait <= 600) { if (response == 0) return Result.WORKING; if (++dropOffSettle < 5) return Result.WORKING; bogo.close(); bogo = null; }
            else { bogo.close(); bogo = null; }
        }
        // The coordinator is built once from the targets in the config at that moment and is
        // reused on later ticks.
        if (deposit == null) deposit = new StorageDepositCoordinator(LootGameSolverConfig.storageTargets, baseline); StorageDepositCoordinator.Result result = deposit.tick(mc);
        if (result == StorageDepositCoordinator.Result.FAILED) {
            if (returnAfterDepositFailure(mc)) return Result.WORKING;
            trip.fail(); return Result.FAILED;
        }
        // COMPLETE tells the trip to head back; any other result only reports progress.
        if (result == StorageDepositCoordinator.Result.COMPLETE) trip.depositFinished(mc, true, true, true); else trip.depositProgress(); return Result.WORKING;
    }
    private boolean returnAfterDepositFailure(Minecraft mc) {
        // Falling back needs an empty cursor, so no picked-up stack is left over when the
        // container is closed.
        if (mc == null || mc.field_71439_g == null || mc.field_71439_g.field_71071_by.func_70445_o() != null) return false;
        if (deposit != null) deposit.cancel(mc);
        if (mc.field_71462_r instanceof GuiContainer) mc.field_71439_g.func_71053_j();
        if (mc.field_71462_r != null || !trip.returnAfterDepositFailure(mc)) return false;
        // This flag turns the later READY_TO_RESUME into RETURNED_UNSTORED.
        returnWithoutDeposit = true; return true;
    }
    public PendingLootStore.Checkpoint checkpoint() { return checkpoint; }
    public String failureReason() { return failureReason; }
    /**
     * cancelled latches, so every later tick reports FAILED. Like a failed trip, it also stops the
     * drop-off and the deposit, so no click or navigation is left running.
     */
    public void cancel() { positioner.stop(); positioning = false; cancelled = true; trip.fail(); if (bogo != null) bogo.close(); if (deposit != null) deposit.cancel(Minecraft.func_71410_x()); }
    public String status() { if (positioning) return "Finding clear return position"; switch (trip.phase()) { case WAIT_RETURN_WARP: return "Setting return warp"; case WAIT_STORAGE: return "Traveling to storage"; case DEPOSITING: return "Depositing items"; case WAIT_RETURN: return "Returning to rewards"; default: return "Storage recovery"; } }
}
