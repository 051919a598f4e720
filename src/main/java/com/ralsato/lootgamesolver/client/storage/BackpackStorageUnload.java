/*
 * A state machine, ticked by the caller, that walks the 36 main slots and unloads one bag at a
 * time. A hotbar bag goes straight to AIM. A bag higher up is first swapped into a hotbar slot by
 * InventoryToolTransfer (MOVING), then selected, aimed straight up and used (AIM, USE). Its screen
 * is awaited (OPENING) and emptied by VerifiedBackpackUnload (UNLOADING), and a loaned bag is
 * swapped back (RESTORING). endBag and finishBag restore pitch and selection and mark the slot
 * settled, or hand NEED_DEPOSIT back when the player ran out of room. An unexpected screen or
 * cursor stack ends the pass through fail, which cancels everything.
 */
package com.ralsato.lootgamesolver.client.storage;

import com.ralsato.lootgamesolver.client.BaritoneInventoryBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * One unload pass at storage: opens each bag in slots 0-35 in turn and empties it into slots 9-35
 * through VerifiedBackpackUnload. A bag outside the hotbar is loaned to the hotbar and put back
 * afterwards. NEED_DEPOSIT and DONE are only returned with no screen open.
 */
public final class BackpackStorageUnload {
    /**
     * WORKING asks to be ticked again, and NEED_DEPOSIT means a bag still holds items because the
     * player is full. FAILED is returned on an error, and also at the end of a pass in which any
     * bag proved unemptiable.
     */
    public enum Result { WORKING, NEED_DEPOSIT, DONE, FAILED }

    private enum Stage { IDLE, MOVING, AIM, USE, OPENING, UNLOADING, RESTORING }

    private final InventoryBaseline baseline;
    private final StorageLootLedger ledger;
    private final InventoryToolTransfer transfer = new InventoryToolTransfer();
    /** Slots whose bag is finished for this run: emptied, or found unemptiable. */
    private final boolean[] settled = new boolean[36];
    private Stage stage = Stage.IDLE;
    private VerifiedBackpackUnload unload;
    /**
     * Copy of what the hotbar slot held before a loaned bag was swapped in; it is handed to
     * transfer.restore.
     */
    private ItemStack displaced;
    /**
     * source is the slot a loaned bag came from (-1 for hotbar bags), and hotbar is the slot it is
     * used from. oldSelected is the selection to restore (-1 when none is saved), and wait counts
     * ticks spent waiting for the bag screen.
     */
    private int source = -1, hotbar = -1, oldSelected = -1, wait;
    /** The pitch before looking up to open a bag; NaN when nothing is to be restored. */
    private float oldPitch = Float.NaN;
    /** Outcome of the bag in hand: 0 still holds items, 1 emptied, 2 cannot be emptied. */
    private int outcome;
    /**
     * Set once any bag is settled as unemptiable, which turns the final result into FAILED.
     */
    private boolean unemptiable;

    public BackpackStorageUnload(InventoryBaseline baseline, StorageLootLedger ledger) {
        this.baseline = baseline; this.ledger = ledger;
    }

    public Result tick(Minecraft mc) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return fail(mc);
        // A running swap takes the whole tick until it finishes.
        if (transfer.active()) {
            boolean moved = transfer.tick(mc);
            if (transfer.active()) return Result.WORKING;
            // A failed swap into the hotbar settles the source slot as unemptiable, and the pass
            // moves on to the next bag.
            if (stage == Stage.MOVING) {
                if (moved) stage = Stage.AIM;
                else { settle(source, 2); source = -1; stage = Stage.IDLE; }
                return Result.WORKING;
            }
            // A restore that was refused leaves the bag in the hotbar, where it is then settled.
            boolean back = moved && InventoryProtection.bag(mc.field_71439_g.field_71071_by.func_70301_a(source));
            return finishBag(mc, back ? source : hotbar);
        }
        // Math.max keeps the read in range while hotbar is still -1, before the first bag is
        // picked.
        ItemStack held = mc.field_71439_g.field_71071_by.func_70301_a(Math.max(hotbar, 0));
        switch (stage) {
            case AIM:
                // An open screen, or a slot that no longer holds a bag, ends this bag as
                // unemptiable.
                if (mc.field_71462_r != null || !InventoryProtection.bag(held)) return endBag(mc, 2);
                // Only the first selection is saved, so after several bags the selection still
                // returns to the slot chosen before the pass.
                if (oldSelected < 0) oldSelected = mc.field_71439_g.field_71071_by.field_70461_c;
                mc.field_71439_g.field_71071_by.field_70461_c = hotbar;
                mc.field_71442_b.func_78765_e();
                // Straight up, so the use cannot reach the storage blocks around the player.
                if (Float.isNaN(oldPitch)) oldPitch = mc.field_71439_g.field_70125_A;
                mc.field_71439_g.field_70125_A = -90F;
                stage = Stage.USE;
                return Result.WORKING;
            case USE:
                if (mc.field_71462_r != null || !BaritoneInventoryBridge.useHotbarItem(mc, hotbar)) return endBag(mc, 2);
                stage = Stage.OPENING; wait = 0;
                return Result.WORKING;
            case OPENING:
                if (!(mc.field_71462_r instanceof GuiContainer)) {
                    // Up to 40 ticks with no screen are allowed for the bag to open; any other
                    // screen, or running out of ticks, ends the bag as unemptiable.
                    if (mc.field_71462_r == null && ++wait <= 40) return Result.WORKING;
                    return endBag(mc, 2);
                }
                Container container = mc.field_71439_g.field_71070_bA;
                IInventory bag = bagInventory(mc, container);
                // The held item must still be a bag, and InventoryProtection must accept the
                // container's class name.
                if (bag == null || !InventoryProtection.bag(held)
                        || !InventoryProtection.backpackContainer(container.getClass().getName())) return endBag(mc, 2);
                unload = new VerifiedBackpackUnload(container, bag, ledger);
                stage = Stage.UNLOADING;
                return Result.WORKING;
            case UNLOADING:
                VerifiedBackpackUnload.Result result = unload.tick(mc);
                if (result == VerifiedBackpackUnload.Result.WORKING) return Result.WORKING;
                if (result == VerifiedBackpackUnload.Result.FAILED) return fail(mc);
                unload = null;
                // EMPTY settles the slot as emptied. PLAYER_FULL leaves it unsettled (outcome 0),
                // so it is found and opened again after a deposit. Any other result marks it
                // unemptiable.
                return endBag(mc, result == VerifiedBackpackUnload.Result.EMPTY ? 1
                        : result == VerifiedBackpackUnload.Result.PLAYER_FULL ? 0 : 2);
            default:
                break;
        }
        // Between bags the cursor must be empty and no screen may be open; otherwise the pass
        // fails rather than move items.
        if (mc.field_71439_g.field_71071_by.func_70445_o() != null || mc.field_71462_r != null) return fail(mc);
        int next = -1;
        // Picks the lowest unsettled slot that holds a bag.
        for (int i = 0; i < 36 && next < 0; i++)
            if (!settled[i] && InventoryProtection.bag(mc.field_71439_g.field_71071_by.func_70301_a(i))) next = i;
        if (next < 0) {
            restoreSelection(mc);
            return unemptiable ? Result.FAILED : Result.DONE;
        }
        // Hotbar bags (slots 0-8) are used in place, with no swap.
        if (next < 9) { source = -1; hotbar = next; stage = Stage.AIM; return Result.WORKING; }
        if (oldSelected < 0) oldSelected = mc.field_71439_g.field_71071_by.field_70461_c;
        // A swap that cannot start settles the slot as unemptiable, and a later tick picks the
        // next bag.
        if (!transfer.start(mc, next, baseline)) { settle(next, 2); return Result.WORKING; }
        source = next;
        hotbar = transfer.hotbarSlot();
        ItemStack current = mc.field_71439_g.field_71071_by.func_70301_a(hotbar);
        // Copied before the swap, so the restore knows what belongs in the hotbar slot.
        displaced = current == null ? null : current.func_77946_l();
        stage = Stage.MOVING;
        return Result.WORKING;
    }

    /** Closes the bag screen and looks back, then puts a loaned bag back before the bag is settled. */
    private Result endBag(Minecraft mc, int result) {
        outcome = result;
        restorePitch(mc);
        // The screen is closed only when the cursor is empty; a screen still open after that fails
        // the pass.
        if (mc.field_71462_r != null && mc.field_71439_g.field_71071_by.func_70445_o() == null) mc.field_71439_g.func_71053_j();
        if (mc.field_71462_r != null) return fail(mc);
        // A loaned bag goes back through a swap first, and finishBag then runs from the transfer
        // branch of tick once the swap ends.
        if (source >= 0 && transfer.restore(mc, source, hotbar, displaced)) { stage = Stage.RESTORING; return Result.WORKING; }
        return finishBag(mc, hotbar);
    }

    private Result finishBag(Minecraft mc, int slot) {
        source = -1; stage = Stage.IDLE;
        // Outcome 0 (bag not emptied) leaves the slot unsettled and returns NEED_DEPOSIT.
        if (outcome != 0) { settle(slot, outcome); return Result.WORKING; }
        return Result.NEED_DEPOSIT;
    }

    private void settle(int slot, int result) {
        // An out-of-range slot such as -1 only records the unemptiable flag.
        if (slot >= 0 && slot < 36) settled[slot] = true;
        if (result == 2) unemptiable = true;
    }

    /** The inventory behind the first non-player slot, when at least 4 slots share it. */
    private static IInventory bagInventory(Minecraft mc, Container container) {
        IInventory bag = null;
        int slots = 0;
        // Counts only the slots of the first non-player inventory found: a bag of 27 slots counts
        // 27, and a container with fewer than 4 such slots is not treated as a bag.
        for (Object value : container.field_75151_b) {
            IInventory inventory = ((Slot) value).field_75224_c;
            if (inventory == mc.field_71439_g.field_71071_by) continue;
            if (bag == null) bag = inventory;
            if (inventory == bag) slots++;
        }
        return slots >= 4 ? bag : null;
    }

    private void restorePitch(Minecraft mc) {
        if (!Float.isNaN(oldPitch)) mc.field_71439_g.field_70125_A = oldPitch;
        oldPitch = Float.NaN;
    }

    private void restoreSelection(Minecraft mc) {
        if (oldSelected < 0 || mc.field_71439_g == null) return;
        mc.field_71439_g.field_71071_by.field_70461_c = oldSelected;
        if (mc.field_71442_b != null) mc.field_71442_b.func_78765_e();
        oldSelected = -1;
    }

    private Result fail(Minecraft mc) {
        cancel(mc);
        return Result.FAILED;
    }

    /** Safe to call repeatedly: stops the click and the swap, closes the bag screen, reselects. */
    public void cancel(Minecraft mc) {
        // Settled slots and the unemptiable flag are kept, so a later pass on the same instance
        // skips bags already handled.
        if (unload != null) unload.cancel();
        unload = null;
        if (mc == null || mc.field_71439_g == null) return;
        transfer.cancel(mc);
        if ((stage == Stage.OPENING || stage == Stage.UNLOADING) && mc.field_71462_r instanceof GuiContainer
                && mc.field_71439_g.field_71071_by.func_70445_o() == null) mc.field_71439_g.func_71053_j();
        stage = Stage.IDLE;
        restorePitch(mc);
        restoreSelection(mc);
    }
}
