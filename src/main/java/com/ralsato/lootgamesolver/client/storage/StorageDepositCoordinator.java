/*
 * Runs a per-tick state machine that alternates between depositing items into the marked storage
 * targets and unloading loot bags until the withdrawn rewards are stored. It starts in DEPOSIT,
 * moves to UNLOAD when nothing is left to move, goes back to DEPOSIT when the unloader needs room,
 * and after the unload is done runs a FINAL_DEPOSIT. The ledger, the inventory baseline and the
 * per-target rejection map are shared by the bag unloader and every successive deposit. COMPLETE
 * and FAILED are terminal, and a failure cancels both the running deposit and the unloader.
 */
package com.ralsato.lootgamesolver.client.storage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;

/** Coordinates marked storage with loot-bag unloading without losing moved items. */
public final class StorageDepositCoordinator {
    public enum Result { WORKING, COMPLETE, FAILED }
    private enum Phase { DEPOSIT, UNLOAD, FINAL_DEPOSIT, COMPLETE, FAILED }
    private final String[] targets; private final InventoryBaseline baseline;
    private final StorageLootLedger ledger = new StorageLootLedger(); private final BackpackStorageUnload bags;
    /**
     * This map outlives each MarkedStorageDeposit, so what one pass records per target is seen by
     * the next.
     */
    private final Map<String, List<ItemStack>> rejectedTypesByTarget = new HashMap<String, List<ItemStack>>();
    private MarkedStorageDeposit deposit; private Phase phase = Phase.DEPOSIT; private boolean needsSpace;
    public StorageDepositCoordinator(String[] targets, InventoryBaseline baseline) { this.targets = targets.clone(); this.baseline = baseline; bags = new BackpackStorageUnload(baseline, ledger); }
    public Result tick(Minecraft mc) {
        if (phase == Phase.COMPLETE) return Result.COMPLETE;
        if (phase == Phase.FAILED) return Result.FAILED;
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return fail(mc);
        if (phase == Phase.UNLOAD) {
            BackpackStorageUnload.Result result = bags.tick(mc);
            if (result == BackpackStorageUnload.Result.FAILED) return fail(mc);
            if (result == BackpackStorageUnload.Result.NEED_DEPOSIT) { needsSpace = true; phase = Phase.DEPOSIT; }
            else if (result == BackpackStorageUnload.Result.DONE) phase = Phase.FINAL_DEPOSIT;
            return Result.WORKING;
        }
        if (deposit == null && !VerifiedStorageTransfer.hasMovable(mc, ledger, baseline)) {
            // Having nothing movable counts as failure when the unloader asked for space, or when
            // the final deposit still leaves withdrawn loot in the ledger.
            if (needsSpace || (phase == Phase.FINAL_DEPOSIT && !ledger.empty())) return fail(mc);
            if (phase == Phase.FINAL_DEPOSIT) { phase = Phase.COMPLETE; return Result.COMPLETE; }
            phase = Phase.UNLOAD; return Result.WORKING;
        }
        if (deposit == null) deposit = new MarkedStorageDeposit(mc, targets, ledger, baseline, rejectedTypesByTarget); MarkedStorageDeposit.Result result = deposit.tick(mc);
        if (result == MarkedStorageDeposit.Result.WORKING) return Result.WORKING;
        // A target that fills after taking some items has still freed space, so unloading resumes;
        // for example FULL_OR_UNAVAILABLE with 3 moved goes back to UNLOAD, while with 0 moved it
        // fails on the next line.
        if (shouldResumeUnloading(result, phase == Phase.FINAL_DEPOSIT, deposit.moved())) { deposit = null; needsSpace = false; phase = Phase.UNLOAD; return Result.WORKING; }
        // A deposit run to make space counts as failed when it moved nothing.
        if (result != MarkedStorageDeposit.Result.DONE || (needsSpace && deposit.moved() == 0)) return fail(mc);
        deposit = null; needsSpace = false;
        if (phase == Phase.FINAL_DEPOSIT) { if (!ledger.empty()) return fail(mc); phase = Phase.COMPLETE; return Result.COMPLETE; }
        phase = Phase.UNLOAD; return Result.WORKING;
    }
    static boolean shouldResumeUnloading(MarkedStorageDeposit.Result result, boolean finalDeposit, int moved) { return result == MarkedStorageDeposit.Result.FULL_OR_UNAVAILABLE && !finalDeposit && moved > 0; }
    private Result fail(Minecraft mc) { if (deposit != null) deposit.cancel(mc); bags.cancel(mc); phase = Phase.FAILED; return Result.FAILED; }
    public void cancel(Minecraft mc) { fail(mc); }
}
