/*
 * Moves stacks from the player's inventory into a storage container. Each tick either finishes the
 * pending quick-move by comparing player and destination counts, or starts the next one. The scan
 * skips stacks that are not movable, already rejected, untakeable, or that no destination slot on
 * the current tab accepts. For Binnie compartments it waits while the adapter syncs, and when
 * stacks remain it switches tabs and clears the rejection memory. Confirmed amounts add to moved
 * and go to the ledger.
 */
package com.ralsato.lootgamesolver.client.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * Quick-moves movable main-inventory stacks into a storage container, confirming
 * each click by comparing item counts before and after.
 */
public final class VerifiedStorageTransfer {
    private final Container container;
    private final IInventory destination;
    private final StorageLootLedger ledger;
    private final InventoryBaseline baseline;
    private final BinnieCompartmentAdapter binnie;
    private final int window;
    /**
     * Indexed by player inventory slot; marks slots whose click changed neither count.
     */
    private final boolean[] rejected = new boolean[36];
    /**
     * Holds one entry per skipped item type, each with size 1.
     */
    private final List<ItemStack> rejectedTypes = new ArrayList<ItemStack>();
    private VerifiedContainerClick click;
    private ItemStack pending;
    /**
     * pendingPlayerSlot is -1 whenever no click is pending.
     */
    private int beforePlayer, beforeDestination, pendingPlayerSlot = -1, moved;

    public enum Result { WORKING, DONE, FULL_OR_REJECTED, FAILED }

    public int moved() { return moved; }

    public BinnieCompartmentAdapter binnieAdapter() {
        return binnie;
    }

    public List<ItemStack> rejectedTypes() {
        List<ItemStack> result = new ArrayList<ItemStack>();
        for (ItemStack stack : rejectedTypes) result.add(stack.func_77946_l());
        return result;
    }

    public VerifiedStorageTransfer(Container container, IInventory destination, StorageLootLedger ledger,
                                   InventoryBaseline baseline) {
        this.container = container; this.destination = destination; this.ledger = ledger; this.baseline = baseline;
        this.window = container.field_75152_c;
        // Null when detect finds no compartment, and every use of binnie checks for null.
        this.binnie = BinnieCompartmentAdapter.detect(container);
    }

    public Result tick(Minecraft mc) {
        if (mc == null || mc.field_71439_g == null || !(mc.field_71462_r instanceof GuiContainer)
                || mc.field_71439_g.field_71070_bA != container || container.field_75152_c != window
                || mc.field_71439_g.field_71071_by.func_70445_o() != null || destination == mc.field_71439_g.field_71071_by)
            return Result.FAILED;

        // Scanning waits while a compartment sync is in progress.
        if (binnie != null && binnie.isSyncing()) return Result.WORKING;

        if (pending != null) {
            VerifiedContainerClick.Result result = click.tick();
            if (result == VerifiedContainerClick.Result.WAITING) return Result.WORKING;
            if (result == VerifiedContainerClick.Result.FAILED) return Result.FAILED;
            click = null;
            int afterPlayer = count(mc.field_71439_g.field_71071_by, pending);
            int afterDestination = count(destination, pending);
            if (!StorageTransferPolicy.confirmed(beforePlayer, afterPlayer, beforeDestination, afterDestination)) {
                // No change on either side means the container refused the stack, so the slot is
                // skipped from now on. For example, the player staying at 32 and the destination
                // staying at 0 marks it rejected. Any other unconfirmed change fails.
                if (afterPlayer == beforePlayer && afterDestination == beforeDestination) rejected[pendingPlayerSlot] = true;
                else return Result.FAILED;
            } else {
                // A player count going from 64 to 0 adds 64 to moved and to the ledger.
                int amount = beforePlayer - afterPlayer;
                moved += amount;
                ledger.deposited(pending, amount);
            }
            pending = null; pendingPlayerSlot = -1;
        }

        boolean remaining = false;
        // The building-reserve slot is excluded from moving.
        int reserve = TrashCleanup.findBuildingReserveSlot(mc);
        for (Object value : container.field_75151_b) {
            Slot slot = (Slot) value;
            int index = slot.getSlotIndex();
            ItemStack stack = slot.func_75211_c();
            if (slot.field_75224_c != mc.field_71439_g.field_71071_by
                    || !movable(index, stack, reserve, ledger, baseline)) continue;
            // Set before the rejection checks, so leftover skipped stacks give FULL_OR_REJECTED
            // rather than DONE.
            remaining = true;
            if (rejected[index] || !slot.func_82869_a(mc.field_71439_g) || !accepts(stack)) {
                addRejectedType(stack);
                continue;
            }
            pending = stack.func_77946_l();
            beforePlayer = count(mc.field_71439_g.field_71071_by, pending);
            beforeDestination = count(destination, pending);
            pendingPlayerSlot = index;
            click = VerifiedContainerClick.start(mc, slot.field_75222_d, true);
            if (click == null) { pending = null; return Result.FAILED; }
            return Result.WORKING;
        }
        if (remaining) {
            // A successful tab switch clears rejections, because slots on another tab may accept
            // the same stacks.
            if (binnie != null && binnie.canSwitchToNextTab() && binnie.switchToNextTab(mc)) {
                Arrays.fill(rejected, false);
                rejectedTypes.clear();
                return Result.WORKING;
            }
            return Result.FULL_OR_REJECTED;
        }
        return Result.DONE;
    }

    public void cancel() { if (click != null) click.close(); }

    /**
     * Checks inventory indices 9 to 35 directly, without an open container.
     */
    public static boolean hasMovable(Minecraft mc, StorageLootLedger ledger, InventoryBaseline baseline) {
        int reserve = TrashCleanup.findBuildingReserveSlot(mc);
        for (int i = 9; i < 36; i++)
            if (movable(i, mc.field_71439_g.field_71071_by.func_70301_a(i), reserve, ledger, baseline)) return true;
        return false;
    }

    /**
     * A stack must sit in slots 9 to 35, be non-null, not be in the reserve slot, and not be a
     * bag. A non-essential stack then moves. An essential one moves only if the ledger holds it, a
     * baseline exists, and the baseline does not protect that slot.
     */
    public static boolean movable(int index, ItemStack stack, int reserve, StorageLootLedger ledger,
                                  InventoryBaseline baseline) {
        if (index < 9 || index >= 36 || stack == null || index == reserve || InventoryProtection.bag(stack))
            return false;
        if (!InventoryProtection.essential(stack)) return true;
        return ledger.contains(stack) && baseline != null && !baseline.protects(index, stack);
    }

    /**
     * Only destination slots on the current tab count. Unlike the backpack unload, partial room is
     * enough: a matching slot holding 63 of a 64 limit accepts.
     */
    private boolean accepts(ItemStack stack) {
        for (Object value : container.field_75151_b) {
            Slot slot = (Slot) value;
            if (slot.field_75224_c != destination || !slot.func_75214_a(stack)) continue;
            if (binnie != null && !binnie.isSlotOnCurrentTab(slot.getSlotIndex())) continue;
            ItemStack current = slot.func_75211_c();
            if (current == null || current.func_77969_a(stack) && ItemStack.func_77970_a(current, stack)
                    && current.field_77994_a < Math.min(current.func_77976_d(), slot.func_75219_a())) return true;
        }
        return false;
    }

    private void addRejectedType(ItemStack stack) {
        if (containsItemType(rejectedTypes, stack)) return;
        ItemStack type = stack.func_77946_l();
        type.field_77994_a = 1;
        rejectedTypes.add(type);
    }

    /**
     * Matches on both func_77969_a and func_77970_a, ignoring size; a null stack gives false.
     */
    static boolean containsItemType(List<ItemStack> types, ItemStack stack) {
        if (stack == null) return false;
        for (ItemStack type : types)
            if (type.func_77969_a(stack) && ItemStack.func_77970_a(type, stack)) return true;
        return false;
    }

    private static int count(IInventory inventory, ItemStack stack) {
        int result = 0;
        for (int i = 0; i < inventory.func_70302_i_(); i++) {
            ItemStack current = inventory.func_70301_a(i);
            if (current != null && current.func_77969_a(stack) && ItemStack.func_77970_a(current, stack))
                result += current.field_77994_a;
        }
        return result;
    }
}
