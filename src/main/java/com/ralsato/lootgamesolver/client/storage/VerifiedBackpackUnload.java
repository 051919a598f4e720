/*
 * Empties a backpack one stack at a time, using two verified left clicks per stack. Stage 0 picks
 * the first backpack stack that has a whole-stack destination and snapshots its counts, then
 * clicks it up. Stage 1 checks the cursor and destination before clicking the destination. Stage 2
 * checks the counts and books the withdrawal in the ledger. The caller polls tick until it returns
 * something other than WORKING, and calls cancel to release an open click.
 */
package com.ralsato.lootgamesolver.client.storage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * Empties a backpack into the player's main-inventory slots 9-35, one
 * confirmed pick-up and place at a time; the hotbar must stay unchanged.
 */
public final class VerifiedBackpackUnload {
    private final Container container;
    private final IInventory backpack;
    private final StorageLootLedger ledger;
    /**
     * Captured once, because tick fails if the container's window id later changes.
     */
    private final int window;
    private VerifiedContainerClick click;
    private ItemStack pending;
    private ItemStack destinationBefore;
    /**
     * Snapshots taken when a pick-up starts and compared after the place click.
     */
    private int beforeBag, beforePlayer, beforeHotbar, destinationSlot;
    /**
     * 0 means idle, 1 means the pick-up click was sent, and 2 means the place click was sent.
     */
    private int stage;

    public enum Result { WORKING, EMPTY, PLAYER_FULL, NEEDS_ATTENTION, FAILED }

    public VerifiedBackpackUnload(Container container, IInventory backpack, StorageLootLedger ledger) {
        this.container = container; this.backpack = backpack; this.ledger = ledger;
        this.window = container.field_75152_c;
    }

    public Result tick(Minecraft mc) {
        // A held cursor stack fails only in stage 0, because stages 1 and 2 expect the cursor to
        // carry the pending stack. Using the player's own inventory as the backpack also fails.
        if (mc == null || mc.field_71439_g == null || !(mc.field_71462_r instanceof GuiContainer)
                || mc.field_71439_g.field_71070_bA != container || container.field_75152_c != window
                || mc.field_71439_g.field_71071_by.func_70445_o() != null
                       && stage == 0 || backpack == mc.field_71439_g.field_71071_by) return Result.FAILED;
        if (stage != 0) {
            VerifiedContainerClick.Result status = click.tick();
            if (status == VerifiedContainerClick.Result.WAITING) return Result.WORKING;
            if (status == VerifiedContainerClick.Result.FAILED) return Result.FAILED;
            click = null;
        }
        if (stage == 1) {
            ItemStack cursor = mc.field_71439_g.field_71071_by.func_70445_o();
            Slot destination = container.func_75139_a(destinationSlot);
            // The cursor must match the copy taken at pick-up, and the destination must still hold
            // what it held at selection. Either difference means something else changed the
            // inventory.
            if (!ItemStack.func_77989_b(cursor, pending)
                    || !ItemStack.func_77989_b(destinationBefore, destination.func_75211_c()))
                return Result.FAILED;
            click = VerifiedContainerClick.start(mc, destinationSlot, false);
            if (click == null) return Result.FAILED;
            stage = 2;
            return Result.WORKING;
        }
        if (stage == 2) {
            int afterBag = count(backpack, pending);
            int afterPlayer = count(mc.field_71439_g.field_71071_by, pending);
            // The cursor must be empty, the hotbar count unchanged, and the bag and player counts
            // confirmed in the same source-then-destination order used by VerifiedStorageTransfer.
            if (mc.field_71439_g.field_71071_by.func_70445_o() != null
                    || countHotbar(mc, pending) != beforeHotbar
                    || !StorageTransferPolicy.confirmed(beforeBag, afterBag, beforePlayer, afterPlayer))
                return Result.FAILED;
            // Books the drop in bag count; a bag count going from 64 to 0 records 64 withdrawn.
            ledger.withdrawn(pending, beforeBag - afterBag);
            // No return here, so the next stack is selected in the same tick.
            pending = null; destinationBefore = null; stage = 0;
        }
        boolean backpackStacksRemain = false;
        for (Object value : container.field_75151_b) {
            Slot slot = (Slot) value;
            int index = slot.getSlotIndex();
            ItemStack stack = slot.func_75211_c();
            // Only non-empty slots backed by the backpack within its size are considered.
            if (slot.field_75224_c != backpack || index < 0 || index >= backpack.func_70302_i_()
                    || stack == null) continue;
            // Set before the protected-bag and take checks, so skipped stacks make the result
            // NEEDS_ATTENTION rather than EMPTY.
            backpackStacksRemain = true;
            if (InventoryProtection.bag(stack) || !slot.func_82869_a(mc.field_71439_g)) continue;
            Slot destination = destination(container, mc.field_71439_g.field_71071_by, stack);
            // The first eligible stack without room ends the run, and later stacks are not tried.
            if (destination == null) return Result.PLAYER_FULL;
            pending = stack.func_77946_l();
            beforeBag = count(backpack, pending);
            beforePlayer = count(mc.field_71439_g.field_71071_by, pending);
            beforeHotbar = countHotbar(mc, pending);
            destinationSlot = destination.field_75222_d;
            destinationBefore = destination.func_75211_c() == null ? null : destination.func_75211_c().func_77946_l();
            click = VerifiedContainerClick.start(mc, slot.field_75222_d, false);
            if (click == null) { pending = null; return Result.FAILED; }
            stage = 1;
            return Result.WORKING;
        }
        return backpackStacksRemain ? Result.NEEDS_ATTENTION : Result.EMPTY;
    }

    public void cancel() { if (click != null) click.close(); }

    /**
     * Returns the first player slot at index 9 to 35 that accepts the stack and can take all of
     * it. A stack of 40 fits an empty slot, but not a slot holding 30 of the same item when the
     * limit is 64, since 70 is over 64.
     */
    public static Slot destination(Container container, IInventory playerInventory, ItemStack stack) {
        for (Object value : container.field_75151_b) {
            Slot slot = (Slot) value;
            int index = slot.getSlotIndex();
            if (slot.field_75224_c != playerInventory || index < 9 || index >= 36
                    || !slot.func_75214_a(stack)) continue;
            ItemStack current = slot.func_75211_c();
            int limit = Math.min(stack.func_77976_d(), slot.func_75219_a());
            if (current == null && stack.field_77994_a <= limit) return slot;
            if (current != null && current.func_77969_a(stack)
                    && ItemStack.func_77970_a(current, stack)
                    && current.field_77994_a + stack.field_77994_a <= limit) return slot;
        }
        return null;
    }

    /**
     * Sums the sizes across the whole inventory of stacks that both func_77969_a and func_77970_a
     * match against the given stack.
     */
    private static int count(IInventory inventory, ItemStack stack) {
        int result = 0;
        for (int i = 0; i < inventory.func_70302_i_(); i++) {
            ItemStack current = inventory.func_70301_a(i);
            if (current != null && current.func_77969_a(stack)
                    && ItemStack.func_77970_a(current, stack)) result += current.field_77994_a;
        }
        return result;
    }

    /**
     * Counts indices 0 to 8 only, so stage 2 can reject a place click that changed the hotbar.
     */
    private static int countHotbar(Minecraft mc, ItemStack stack) {
        int result = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack current = mc.field_71439_g.field_71071_by.func_70301_a(i);
            if (current != null && current.func_77969_a(stack)
                    && ItemStack.func_77970_a(current, stack)) result += current.field_77994_a;
        }
        return result;
    }
}
