/*
 * Packs loose items from the player's 36 inventory slots into backpack items while the
 * reward-chest looter runs, one step per client tick. The looter calls handleTransfer and
 * handleHotbarRestore first and then tick, which picks a bag slot and, if the bag sits outside the
 * hotbar, moves it in through InventoryToolTransfer. It then uses the bag, quick-moves one
 * packable stack per pass once the bag screen is open, and checks each move on the next pass. When
 * nothing more fits it closes the screen, marks the bag as tried and later puts a moved bag back.
 * It shares the looter's waiting counter, status text, saved hotbar selection and packing and
 * collecting flags, so most branches set a wait and return at once.
 */
package com.ralsato.lootgamesolver.client.loot;

import com.ralsato.lootgamesolver.client.BaritoneInventoryBridge;
import com.ralsato.lootgamesolver.client.storage.InventoryBaseline;
import com.ralsato.lootgamesolver.client.storage.InventoryProtection;
import com.ralsato.lootgamesolver.client.storage.InventoryToolTransfer;
import com.ralsato.lootgamesolver.client.storage.TrashCleanup;
import com.ralsato.lootgamesolver.client.storage.TrashPolicy;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.ExplorerSustain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public final class RewardBackpackPacker {
    /**
     * Indexed by player inventory slot 0–35; a true entry keeps that slot out of bag selection
     * until reset clears it.
     */
    public final boolean[] backpackTried = new boolean[36];
    /**
     * Player slots whose stack did not move into the bag that is open now; cleared each time a bag
     * is used.
     */
    public final boolean[] slotRejectedForCurrentBag = new boolean[36];
    /**
     * Copies of stacks the open bag took out of their slot without its own count rising;
     * rejectedForBag matches them by item and tag data.
     */
    public final List<ItemStack> itemRejectedForCurrentBag = new ArrayList<>();
    public final InventoryToolTransfer backpackTransfer = new InventoryToolTransfer();
    /**
     * -1 means no bag chosen; preferredBagSlot remembers a bag that last accepted at least one
     * item, so it is tried first next time.
     */
    public int backpackSlot = -1, preferredBagSlot = -1;
    /**
     * packPendingSlot is the container slot number of the last quick-move still to be checked, or
     * -1. The counts are that slot's stack size and the bag's count of the same item before the
     * click.
     */
    public int packPendingSlot = -1, packPendingCount, packPendingBagCount;
    public ItemStack packPendingStack;
    public int backpackTransferAttempts;
    public int backpackAimTicks;
    public float backpackOldYaw, backpackOldPitch;
    public boolean backpackAimSaved, backpackAiming, packOpening, packMoved;
    /**
     * temporaryBag means the bag was moved from bagSource into hotbar slot bagHotbar.
     * temporaryBagUsed is set once it has been used, and restoringBag while the move back is
     * running.
     */
    public boolean temporaryBag, temporaryBagUsed, restoringBag;
    public int bagSource, bagHotbar;
    public ItemStack bagDisplaced;
    /**
     * Ticks spent waiting for the bag screen to appear; after 40 the attempt is dropped.
     */
    public int openWait;

    /**
     * bagSource, bagHotbar, packPendingCount and packPendingBagCount are left as they are; the
     * cleared flags make their old values unused.
     */
    public void reset() {
        backpackSlot = -1; preferredBagSlot = -1; packPendingSlot = -1; packPendingStack = null;
        backpackTransferAttempts = 0;
        backpackAimTicks = 0; backpackAimSaved = false; backpackAiming = false; packOpening = false; packMoved = false;
        temporaryBag = false; temporaryBagUsed = false; restoringBag = false; bagDisplaced = null; openWait = 0;
        Arrays.fill(backpackTried, false); Arrays.fill(slotRejectedForCurrentBag, false);
        itemRejectedForCurrentBag.clear();
    }

    /**
     * Only a temporary bag that was actually used, and is not already going back, is returned to
     * its source slot. The given hotbar selection is then reselected.
     */
    public void cancel(Minecraft mc, int oldSlot) {
        backpackTransfer.cancel(mc);
        if (temporaryBag && temporaryBagUsed && mc.field_71439_g != null && !restoringBag)
            backpackTransfer.restore(mc, bagSource, bagHotbar, bagDisplaced);
        if (mc.field_71439_g != null && oldSlot >= 0) mc.field_71439_g.field_71071_by.field_70461_c = oldSlot;
        restoreBackpackAim(mc, null);
    }

    /**
     * Returns true while a transfer is active, so the caller skips the rest of the tick. A failed
     * transfer marks both its slots as tried and waits 10 ticks before another bag is chosen.
     */
    public boolean handleTransfer(Minecraft mc, RewardChestLooter looter) {
        if (!backpackTransfer.active()) return false;
        if (!backpackTransfer.tick(mc)) {
            if (bagSource >= 0 && bagSource < backpackTried.length) backpackTried[bagSource] = true;
            if (bagHotbar >= 0 && bagHotbar < backpackTried.length) backpackTried[bagHotbar] = true;
            temporaryBag = false; temporaryBagUsed = false; restoringBag = false; backpackSlot = -1;
            looter.waiting = 10;
            looter.status = "Trying another backpack";
        } else if (!backpackTransfer.active() && restoringBag) {
            temporaryBag = false; temporaryBagUsed = false; restoringBag = false; backpackSlot = -1;
        }
        return true;
    }

    public boolean handleHotbarRestore(Minecraft mc, RewardChestLooter looter) {
        // Finished means every chest is done and nothing is packing or collecting, or a
        // packing-only run has stopped packing.
        boolean structureFinished = (!looter.packing && !looter.collecting && looter.index >= looter.chests.size())
                || (looter.packingOnly && !looter.packing);
        // The bag is moved back only with no screen open and no bag waiting to open, so a bag in
        // use is never pulled away.
        if (temporaryBag && temporaryBagUsed && !packOpening && mc.field_71462_r == null && structureFinished) {
            if (backpackTransfer.restore(mc, bagSource, bagHotbar, bagDisplaced)) {
                restoringBag = true;
                looter.status = "Restoring hotbar";
            } else {
                looter.status = "Hotbar changed; bag kept";
                temporaryBag = false; temporaryBagUsed = false; restoringBag = false; backpackSlot = -1;
            }
            return true;
        }
        return false;
    }

    public void tick(Minecraft mc, Explorer exploration, RewardChestLooter looter) {
        // The looter's shared wait is counted down here, so every wait set below delays this whole
        // method.
        if (looter.waiting > 0) { looter.waiting--; return; }
        // The aim path needs two ticks in a row facing yaw backpackOldYaw and pitch -90 before the
        // bag is used; any failed turn resets the count.
        if (backpackAiming) {
            if (mc.field_71462_r != null || backpackSlot < 0 || !isBackpack(mc.field_71439_g.field_71071_by.func_70301_a(backpackSlot))) {
                backpackAiming = false; restoreBackpackAim(mc, exploration); return;
            }
            if (!RewardChestLooter.turnToward(mc, exploration, backpackOldYaw, -90f)) { backpackAimTicks = 0; looter.status = "Facing clear space"; return; }
            if (++backpackAimTicks < 2) return;
            if (!BaritoneInventoryBridge.useHotbarItem(mc, backpackSlot)) { backpackAiming = false; restoreBackpackAim(mc, exploration); looter.status = "Backpack interaction unavailable"; return; }
            if (temporaryBag && backpackSlot == bagHotbar) temporaryBagUsed = true;
            backpackAiming = false; restoreBackpackAim(mc, exploration); packOpening = true;
            Arrays.fill(slotRejectedForCurrentBag, false); itemRejectedForCurrentBag.clear(); openWait = 0; looter.waiting = 5; return;
        }
        // The open container counts as a bag screen only if InventoryProtection accepts its class
        // name and it has at least 4 slots outside the player inventory. The chosen slot must also
        // still hold a bag.
        Container container = mc.field_71439_g.field_71070_bA;
        String name = container.getClass().getName();
        int nonPlayerSlots = 0;
        for (Object object : container.field_75151_b) if (((Slot) object).field_75224_c != mc.field_71439_g.field_71071_by) nonPlayerSlots++;
        boolean isBackpack = InventoryProtection.backpackContainer(name) && nonPlayerSlots >= 4
                && backpackSlot >= 0 && isBackpack(mc.field_71439_g.field_71071_by.func_70301_a(backpackSlot));
        // Some other container opened, so it is closed and the bag is marked as tried, along with
        // its source slot for a temporary bag.
        if (packOpening && mc.field_71462_r instanceof GuiContainer && !isBackpack) {
            mc.field_71439_g.func_71053_j(); restoreBackpackAim(mc, null); packOpening = false;
            if (looter.oldSlot >= 0) mc.field_71439_g.field_71071_by.field_70461_c = looter.oldSlot;
            looter.oldSlot = -1; int attemptedSlot = temporaryBag ? bagSource : backpackSlot;
            if (attemptedSlot >= 0 && attemptedSlot < backpackTried.length) backpackTried[attemptedSlot] = true;
            if (temporaryBag && bagHotbar >= 0 && bagHotbar < backpackTried.length) backpackTried[bagHotbar] = true;
            if (temporaryBag && mc.field_71439_g != null && !restoringBag) {
                restoringBag = backpackTransfer.restore(mc, bagSource, bagHotbar, bagDisplaced);
            }
            temporaryBag = false; temporaryBagUsed = false; backpackSlot = -1; openWait = 0; looter.waiting = 5;
            looter.status = "Unexpected container; trying another backpack"; return;
        }
        if (packOpening && mc.field_71462_r instanceof GuiContainer && isBackpack) {
            // Example: 16 cobblestone were clicked while the bag held 0. If the source slot is now
            // empty and the bag holds 16, the move worked. If the slot changed but the bag count
            // did not, the item is rejected for this bag. If the slot is unchanged, only that slot
            // is rejected.
            if (packPendingSlot >= 0) {
                // Judge the previous quick-move: moved into the bag, rejected by the bag, or not moved at all.
                Slot pending = packPendingSlot < container.field_75151_b.size()
                        ? container.func_75139_a(packPendingSlot) : null;
                ItemStack remaining = pending == null ? null : pending.func_75211_c();
                int bagCount = backpackItemCount(container, mc, packPendingStack);
                boolean sourceChanged = remaining == null || !remaining.func_77969_a(packPendingStack)
                        || !ItemStack.func_77970_a(remaining, packPendingStack) || remaining.field_77994_a < packPendingCount;
                if (sourceChanged && bagCount > packPendingBagCount) packMoved = true;
                else if (sourceChanged) itemRejectedForCurrentBag.add(packPendingStack.func_77946_l());
                else if (pending != null && pending.field_75224_c == mc.field_71439_g.field_71071_by) {
                    int playerSlot = pending.getSlotIndex();
                    if (playerSlot >= 0 && playerSlot < slotRejectedForCurrentBag.length) slotRejectedForCurrentBag[playerSlot] = true;
                }
                packPendingSlot = -1; packPendingStack = null;
            }
            // Takes the first player slot in container order that holds a packable, takeable
            // stack. A full bag rejects the slot at once instead of clicking uselessly.
            for (Object object : container.field_75151_b) {
                Slot slot = (Slot) object;
                int playerSlot = slot.getSlotIndex();
                ItemStack stack = slot.func_75211_c();
                if (slot.field_75224_c == mc.field_71439_g.field_71071_by && playerSlot >= 0 && playerSlot < 36
                        && !slotRejectedForCurrentBag[playerSlot] && !rejectedForBag(stack)
                        && isPackable(mc, playerSlot, stack, looter.baseline, looter.minedDrops)
                        && slot.func_82869_a(mc.field_71439_g)) {
                    if (!backpackHasSpace(container, mc, stack)) { slotRejectedForCurrentBag[playerSlot] = true; continue; }
                    int beforeCount = stack.field_77994_a;
                    // Snapshots taken before the click, so the next pass can compare against them.
                    packPendingStack = stack.func_77946_l(); packPendingBagCount = backpackItemCount(container, mc, stack);
                    if (!BaritoneInventoryBridge.quickMove(mc, slot.field_75222_d)) {
                        looter.status = "Backpack transfer unavailable";
                        return;
                    }
                    // One quick-move per pass, followed by a 5-tick wait so the inventory can
                    // update before it is checked.
                    packPendingSlot = slot.field_75222_d; packPendingCount = beforeCount; looter.waiting = 5; return;
                }
            }
            // No more candidates fit, so the bag is closed and marked tried, and the next pass
            // picks another untried bag.
            mc.field_71439_g.func_71053_j(); restoreBackpackAim(mc, null); packOpening = false;
            if (looter.oldSlot >= 0) mc.field_71439_g.field_71071_by.field_70461_c = looter.oldSlot;
            looter.oldSlot = -1; int attemptedSlot = temporaryBag ? bagSource : backpackSlot;
            if (attemptedSlot >= 0 && attemptedSlot < backpackTried.length) backpackTried[attemptedSlot] = true;
            if (temporaryBag && bagHotbar >= 0 && bagHotbar < backpackTried.length) backpackTried[bagHotbar] = true;
            // For a temporary bag the preferred slot is bagHotbar, where it now sits. A bag that
            // took nothing loses its preferred status.
            if (packMoved) preferredBagSlot = temporaryBag ? bagHotbar : backpackSlot;
            else if (preferredBagSlot == attemptedSlot || (temporaryBag && preferredBagSlot == bagHotbar)) preferredBagSlot = -1;
            backpackSlot = -1; looter.waiting = 5; openWait = 0;
            // If space was made while chest rewards are still queued, packing stops and collection
            // resumes. Packing also stops when nothing packable remains; otherwise it goes on with
            // the next bag.
            if (looter.collecting && looter.queueIndex < looter.queue.size() && packMoved) { looter.packing = false; packMoved = false; looter.status = "Resuming reward collection"; }
            else if (!hasPackableItems(mc, looter.baseline, looter.minedDrops)) { looter.packing = false; packMoved = false; }
            return;
        }
        // Bag was used but its screen has not appeared. openWait only rises on ticks with no
        // shared wait, so the limit is 40 such ticks.
        if (packOpening) {
            if (++openWait > 40) {
                restoreBackpackAim(mc, null); if (looter.oldSlot >= 0) mc.field_71439_g.field_71071_by.field_70461_c = looter.oldSlot; looter.oldSlot = -1;
                int attemptedSlot = temporaryBag ? bagSource : backpackSlot;
                if (attemptedSlot >= 0 && attemptedSlot < backpackTried.length) backpackTried[attemptedSlot] = true;
                if (temporaryBag && bagHotbar >= 0 && bagHotbar < backpackTried.length) backpackTried[bagHotbar] = true;
                if (temporaryBag && mc.field_71439_g != null && !restoringBag) {
                    restoringBag = backpackTransfer.restore(mc, bagSource, bagHotbar, bagDisplaced);
                }
                temporaryBag = false; temporaryBagUsed = false; backpackSlot = -1;
                packOpening = false; openWait = 0; looter.waiting = 5;
            }
            return;
        }
        restoreBackpackAim(mc, null);
        if (mc.field_71462_r != null) { looter.status = "Close the open screen to use a backpack"; return; }
        // Selection order: the temporary bag in the hotbar if its source is untried, then the
        // preferred slot, then the lowest untried bag in 0–35.
        if (backpackSlot < 0 || !isBackpack(mc.field_71439_g.field_71071_by.func_70301_a(backpackSlot))) {
            backpackSlot = -1;
            if (temporaryBag && !backpackTried[bagSource] && isBackpack(mc.field_71439_g.field_71071_by.func_70301_a(bagHotbar))) backpackSlot = bagHotbar;
            if (backpackSlot < 0 && preferredBagSlot >= 0 && preferredBagSlot < 36 && !backpackTried[preferredBagSlot]
                    && isBackpack(mc.field_71439_g.field_71071_by.func_70301_a(preferredBagSlot))) backpackSlot = preferredBagSlot;
            for (int i = 0; backpackSlot < 0 && i < 36; i++)
                if (!backpackTried[i] && isBackpack(mc.field_71439_g.field_71071_by.func_70301_a(i))) backpackSlot = i;
        }
        if (backpackSlot < 0) {
            // No bag is left, so a used temporary bag goes back first. If its slot has changed, it
            // stays where it is.
            if (temporaryBag && temporaryBagUsed && !restoringBag) {
                if (backpackTransfer.restore(mc, bagSource, bagHotbar, bagDisplaced)) { restoringBag = true; looter.status = "Restoring hotbar"; return; }
                looter.status = "Hotbar changed; bag kept";
                temporaryBag = false; temporaryBagUsed = false;
            }
            if (looter.packingOnly && !hasPackableItems(mc, looter.baseline, looter.minedDrops)) looter.status = "Inventory packing finished";
            else if (looter.packingOnly) looter.status = "No available backpack; items kept";
            else if (looter.collecting || looter.index < looter.chests.size() || hasPackableItems(mc, looter.baseline, looter.minedDrops)) {
                // An empty inventory slot means collection can go on without packing.
                if (mc.field_71439_g.field_71071_by.func_70447_i() >= 0) { looter.packing = false; looter.status = "Resuming reward collection"; return; }
                looter.status = "Inventory and backpacks full; rewards remain in chest";
            } else looter.status = "Reward chests collected";
            if (hasPackableItems(mc, looter.baseline, looter.minedDrops) || looter.collecting) {
                // The chat warning is sent only when the inventory has no empty slot.
                if (mc.field_71439_g.field_71071_by.func_70447_i() < 0) {
                    // With no center there is nothing to checkpoint, so this counts as saved.
                    boolean saved = looter.center == null || looter.saveCheckpoint(mc) != null;
                    mc.field_71439_g.func_145747_a(new ChatComponentText("§e[LootGameSolver] Inventory or backpacks are full or unavailable. Please make space."
                            + (looter.collecting ? " Uncollected rewards remain in the chest." : "")
                            + (saved ? "" : " Could not save the loot checkpoint.")));
                }
            }
            // Ends both packing and the whole looting run.
            looter.packing = false; looter.active = false; return;
        }
        // Bags in slots 9–35 cannot be used directly and must first be moved into the hotbar.
        if (backpackSlot >= 9) {
            int selected = backpackSlot;
            boolean hotbarFull = true;
            for (int slot = 0; slot < 9; slot++)
                if (mc.field_71439_g.field_71071_by.func_70301_a(slot) == null) { hotbarFull = false; break; }
            // With no empty hotbar slot, an earlier temporary bag still in the hotbar is moved
            // back first to free its slot.
            if (hotbarFull && temporaryBag && temporaryBagUsed && bagHotbar >= 0 && !restoringBag) {
                if (backpackTransfer.restore(mc, bagSource, bagHotbar, bagDisplaced)) {
                    restoringBag = true;
                    looter.status = "Making space in hotbar";
                    return;
                }
            }
            backpackSlot = -1;
            // On success the source slot, target hotbar slot and a copy of what was displaced are
            // stored, so the move can be undone later.
            if (backpackTransfer.start(mc, selected, looter.baseline)) {
                backpackTransferAttempts = 0;
                bagSource = selected;
                bagHotbar = backpackTransfer.hotbarSlot();
                ItemStack displaced = mc.field_71439_g.field_71071_by.func_70301_a(bagHotbar);
                bagDisplaced = displaced == null ? null : displaced.func_77946_l();
                temporaryBag = true;
                temporaryBagUsed = false;
                return;
            } else if (++backpackTransferAttempts >= 20) {
                backpackTried[selected] = true;
                backpackTransferAttempts = 0;
                looter.status = "Backpack unavailable";
            }
            looter.waiting = 2; return;
        }
        // The player's own hotbar choice is saved only once and restored when the bag is closed.
        if (looter.oldSlot < 0) looter.oldSlot = mc.field_71439_g.field_71071_by.field_70461_c;
        // The selection is synced to the server before the bag in that slot is used.
        mc.field_71439_g.field_71071_by.field_70461_c = backpackSlot; mc.field_71442_b.func_78765_e(); packMoved = false;
        if (!BaritoneInventoryBridge.useHotbarItem(mc, backpackSlot)) {
            looter.status = "Backpack interaction unavailable";
            looter.waiting = 5;
            return;
        }
        if (temporaryBag && backpackSlot == bagHotbar) temporaryBagUsed = true;
        packOpening = true; Arrays.fill(slotRejectedForCurrentBag, false); itemRejectedForCurrentBag.clear();
        openWait = 0; looter.waiting = 5;
    }

    /**
     * Only clears the saved-aim flag and, when an explorer is given, the explorer's aim. The saved
     * yaw and pitch are not reapplied here.
     */
    public void restoreBackpackAim(Minecraft mc, Explorer exploration) {
        if (!backpackAimSaved || mc.field_71439_g == null) return;
        backpackAimSaved = false;
        if (exploration != null) exploration.clearAim();
    }


    public static boolean isBackpack(ItemStack stack) { return InventoryProtection.bag(stack); }

    /**
     * True at the first bag slot that accepts the item and is empty or holds the same item and
     * tags below the lower of the stack maximum and the slot limit. Example: with limits of 64 and
     * 64, an existing stack of 63 passes and one of 64 does not.
     */
    public static boolean backpackHasSpace(Container container, Minecraft mc, ItemStack stack) {
        for (Object object : container.field_75151_b) {
            Slot slot = (Slot) object;
            if (slot.field_75224_c == mc.field_71439_g.field_71071_by || !slot.func_75214_a(stack)) continue;
            ItemStack existing = slot.func_75211_c();
            if (existing == null) return true;
            if (existing.func_77969_a(stack) && ItemStack.func_77970_a(existing, stack)
                    && existing.field_77994_a < Math.min(existing.func_77976_d(), slot.func_75219_a()))
                return true;
        }
        return false;
    }

    /**
     * Matches by item and tag data, so a rejected stack of one size also blocks other sizes of it.
     */
    public boolean rejectedForBag(ItemStack stack) {
        if (stack == null) return false;
        for (ItemStack rejected : itemRejectedForCurrentBag)
            if (rejected.func_77969_a(stack) && ItemStack.func_77970_a(rejected, stack)) return true;
        return false;
    }

    /**
     * Sums the sizes of matching stacks outside the player inventory. It is compared before and
     * after each quick-move to see whether the bag received the item.
     */
    public static int backpackItemCount(Container container, Minecraft mc, ItemStack stack) {
        if (stack == null) return 0;
        int count = 0;
        for (Object object : container.field_75151_b) {
            Slot slot = (Slot) object;
            ItemStack existing = slot.func_75211_c();
            if (slot.field_75224_c != mc.field_71439_g.field_71071_by && existing != null && existing.func_77969_a(stack)
                    && ItemStack.func_77970_a(existing, stack)) count += existing.field_77994_a;
        }
        return count;
    }

    /**
     * Keeps out a temporary bag's source slot, bags, healing axes and essential items, as well as
     * the building reserve, trash and tracked mined drops. An item with no registry name counts as
     * packable.
     */
    public boolean isPackable(Minecraft mc, int slotIndex, ItemStack stack, InventoryBaseline baseline, MinedDropTracker minedDrops) {
        if (stack == null || stack.field_77994_a <= 0) return false;
        if (temporaryBag && slotIndex == bagSource) return false;
        if (InventoryProtection.bag(stack)) return false;
        if (ExplorerSustain.isHealingAxe(stack)) return false;
        boolean healingAxe = false;
        // Whether any healing axe is carried is passed to the essential-item check.
        for (int i = 0; i < 36; i++) if (ExplorerSustain.isHealingAxe(mc.field_71439_g.field_71071_by.func_70301_a(i))) { healingAxe = true; break; }
        if (InventoryProtection.essentialForPacking(stack, baseline, slotIndex, healingAxe)) return false;
        if (isReservedBuildingStack(mc, slotIndex, stack)) return false;
        String id = Item.field_150901_e.func_148750_c(stack.func_77973_b());
        if (TrashPolicy.isBrokenBlockOrTrash(stack, id, stack.func_77960_j())) return false;
        if (minedDrops != null && minedDrops.containsTracked(MinedDropTracker.inventory(mc), slotIndex)) return false;
        // Any item whose registry name contains "torch" stays in the inventory.
        return id == null || !id.toLowerCase(Locale.ROOT).contains("torch");
    }

    /**
     * Scans all 36 main slots and stops at the first packable one.
     */
    public boolean hasPackableItems(Minecraft mc, InventoryBaseline baseline, MinedDropTracker minedDrops) {
        if (mc == null || mc.field_71439_g == null) return false;

        for (int i = 0; i < 36; i++) {
            ItemStack stack = mc.field_71439_g.field_71071_by.func_70301_a(i);
            if (isPackable(mc, i, stack, baseline, minedDrops)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isReservedBuildingStack(Minecraft mc, int slot, ItemStack stack) {
        if (mc == null || stack == null) return false;
        // Only the slot TrashCleanup picks as the building reserve is kept, whatever stack it
        // holds.
        return slot == TrashCleanup.findBuildingReserveSlot(mc);
    }
}
