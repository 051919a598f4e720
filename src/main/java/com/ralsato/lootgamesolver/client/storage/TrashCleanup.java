/*
 * Moves unwanted main-inventory stacks into a server trash container over many ticks. tick first
 * sends /trash_can, then while opening waits for a chest screen whose inventory looks like a trash
 * can. Once open, it moves one stack per step with BaritoneInventoryBridge.quickMove and checks on
 * a later step that the slot shrank. Failures close the screen and set retryDelay, which
 * advanceCooldown counts down; shouldClean and tick do not start again until it reaches zero.
 * nextTrash picks candidates and skips protected stacks and the building reserve from
 * findBuildingReserveSlot.
 */
package com.ralsato.lootgamesolver.client.storage;

import com.ralsato.lootgamesolver.client.BaritoneInventoryBridge;
import com.ralsato.lootgamesolver.client.loot.MinedDropTracker;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiChest;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.StatCollector;

public final class TrashCleanup {
    /**
     * opening and open are never both true; neither being true means idle, and active reports
     * whether either is set.
     */
    private boolean opening;
    private boolean open;
    private int wait;
    private int timeout;
    private int retryDelay;
    /**
     * Player slot of the last quick move, or -1 when no move is awaiting its check; pendingSize
     * holds that stack's count before the move.
     */
    private int pendingIndex = -1;
    private int pendingSize;
    private String status = "";
    private InventoryBaseline baseline;
    private MinedDropTracker minedDrops;

    public void setMinedDrops(MinedDropTracker value) { minedDrops = value; }

    public void setBaseline(InventoryBaseline value) { baseline = value; }

    public String status() { return status; }

    public boolean active() { return opening || open; }

    public void advanceCooldown() { if (retryDelay > 0) retryDelay--; }

    public void clearCooldown() { retryDelay = 0; }

    public boolean inventoryPressure(Minecraft mc) {
        if (mc == null || mc.field_71439_g == null) return false;
        // Only indices 0 to 35 are counted, and each null stack counts as one empty slot.
        int empty = 0;
        for (int i = 0; i < 36; i++) {
            if (mc.field_71439_g.field_71071_by.func_70301_a(i) == null) empty++;
        }
        return inventoryPressureFromEmptySlots(empty);
    }

    public static boolean inventoryPressureFromEmptySlots(int empty) {
        // Pressure once nine or fewer of the 36 main inventory slots are empty.
        return empty <= 9;
    }

    public void reset() {
        // status and the baseline and minedDrops references survive a reset; only the session
        // flags, counters and cooldown are cleared.
        opening = false; open = false; wait = 0; timeout = 0;
        retryDelay = 0; pendingIndex = -1;
    }

    public boolean shouldClean(Minecraft mc) {
        // Dereferences mc and its screen field directly, so mc must be non-null here, unlike in
        // inventoryPressure.
        return retryDelay == 0 && mc.field_71462_r == null && nextTrash(mc) >= 0;
    }

    public boolean tick(Minecraft mc, boolean enabled) {
        if (mc.field_71439_g == null || mc.field_71441_e == null) { reset(); return false; }
        if (!opening && !open) {
            // A new session needs cleanup enabled, no cooldown, no open screen, a null result from
            // func_70445_o, and at least one candidate slot.
            if (!enabled || retryDelay > 0 || mc.field_71462_r != null
                    || mc.field_71439_g.field_71071_by.func_70445_o() != null
                    || nextTrash(mc) < 0) return false;
            mc.field_71439_g.func_71165_d("/trash_can");
            opening = true; timeout = 0; status = "Opening trash can"; return true;
        }
        if (opening) {
            if (mc.field_71462_r instanceof GuiChest
                    && mc.field_71439_g.field_71070_bA instanceof ContainerChest) {
                IInventory inventory = ((ContainerChest) mc.field_71439_g.field_71070_bA)
                        .func_85151_d();
                String name = inventory.func_145825_b();
                // Accepts a chest of at least 9 slots whose name is the trash key, "Trash Can",
                // the key's translated text, or anything containing "trash"; it then waits 10
                // ticks before moving items.
                if (inventory.func_70302_i_() >= 9
                        && ("key.serverutilities.trash".equals(name)
                        || "Trash Can".equalsIgnoreCase(name)
                        || StatCollector.func_74838_a("key.serverutilities.trash")
                                .equalsIgnoreCase(name)
                        || name != null && name.toLowerCase(Locale.ROOT)
                                .contains("trash"))) {
                    opening = false; open = true; wait = 10; return true;
                }
            }
            // Gives up after 80 ticks, or at once if another non-chest screen opens, and waits 200
            // ticks before retrying; the items stay where they are.
            if (++timeout > 80 || mc.field_71462_r != null
                    && !(mc.field_71462_r instanceof GuiChest)) {
                opening = false; retryDelay = 200;
                status = "Trash can unavailable; items kept";
                return false;
            }
            return true;
        }
        // If the chest screen closed on its own, the session ends with a shorter 100-tick delay.
        if (!(mc.field_71462_r instanceof GuiChest)
                || !(mc.field_71439_g.field_71070_bA instanceof ContainerChest)) {
            open = false; retryDelay = 100; return false;
        }
        // Post-decrement means a wait of 5 returns early on five ticks and proceeds on the sixth;
        // wait then sits at -1, and each path that waits again sets it first.
        if (wait-- > 0) return true;
        if (pendingIndex >= 0) {
            ItemStack remaining = mc.field_71439_g.field_71071_by.func_70301_a(pendingIndex);
            // The move counts as done if the slot is now empty or smaller. A 64-stack still at 64
            // after the wait means nothing moved, so the screen closes with a 1200-tick delay.
            if (remaining == null || remaining.field_77994_a < pendingSize) {
                pendingIndex = -1;
            } else {
                mc.field_71439_g.func_71053_j();
                open = false; pendingIndex = -1; retryDelay = 1200;
                status = "Trash transfer failed; items kept";
                return true;
            }
        }
        int playerIndex = nextTrash(mc);
        if (playerIndex < 0) {
            mc.field_71439_g.func_71053_j(); open = false; status = "Trash cleared";
            return true;
        }
        ContainerChest container = (ContainerChest) mc.field_71439_g.field_71070_bA;
        // Searches for the container slot backed by the player's inventory at the chosen index
        // that func_82869_a allows; that slot's field_75222_d is what quickMove receives.
        for (Object value : container.field_75151_b) {
            Slot slot = (Slot) value;
            if (slot.field_75224_c == mc.field_71439_g.field_71071_by
                    && slot.getSlotIndex() == playerIndex && slot.func_82869_a(mc.field_71439_g)) {
                int beforeCount = slot.func_75211_c().field_77994_a;
                if (BaritoneInventoryBridge.quickMove(mc, slot.field_75222_d)) {
                    pendingIndex = playerIndex; pendingSize = beforeCount; wait = 5;
                    status = "Clearing unwanted items"; return true;
                }
                status = "Trash transfer unavailable; items kept";
                mc.field_71439_g.func_71053_j(); open = false; retryDelay = 1200; return true;
            }
        }
        // No usable container slot matched the chosen index, so this is handled like a refused
        // transfer.
        mc.field_71439_g.func_71053_j(); open = false; retryDelay = 1200;
        status = "Trash transfer unavailable; items kept";
        return true;
    }

    /**
     * Picks the largest cobblestone stack, else the largest dirt, else the largest stone, among
     * block items in slots 0 to 35, and returns -1 if there are none. The strict comparison keeps
     * the earlier slot on ties. Example: cobblestone 12 in slot 3 wins over dirt 64 in slot 1.
     */
    public static int findBuildingReserveSlot(Minecraft mc) {
        if (mc == null || mc.field_71439_g == null) return -1;
        int bestCobble = -1, cobbleSize = -1;
        int bestDirt = -1, dirtSize = -1;
        int bestStone = -1, stoneSize = -1;
        for (int i = 0; i < 36; i++) {
            ItemStack stack = mc.field_71439_g.field_71071_by.func_70301_a(i);
            if (stack == null || !(stack.func_77973_b() instanceof ItemBlock)) continue;
            String id = Item.field_150901_e.func_148750_c(stack.func_77973_b());
            if (id == null) continue;
            // Lower-casing first lets the exact comparisons below match registry names in any
            // case.
            id = id.toLowerCase(Locale.ROOT);
            if (id.equals("minecraft:cobblestone")) {
                if (stack.field_77994_a > cobbleSize) { bestCobble = i; cobbleSize = stack.field_77994_a; }
            } else if (id.equals("minecraft:dirt")) {
                if (stack.field_77994_a > dirtSize) { bestDirt = i; dirtSize = stack.field_77994_a; }
            } else if (id.equals("minecraft:stone")) {
                if (stack.field_77994_a > stoneSize) { bestStone = i; stoneSize = stack.field_77994_a; }
            }
        }
        if (bestCobble >= 0) return bestCobble;
        if (bestDirt >= 0) return bestDirt;
        return bestStone;
    }

    private int nextTrash(Minecraft mc) {
        // Returns the first slot to discard, skipping the reserve slot, null or essential stacks
        // and what the baseline protects. It also skips stacks where func_77942_o or func_82837_s
        // is true. A stack qualifies if TrashPolicy flags it or minedDrops fully tracks it.
        int reserve = findBuildingReserveSlot(mc);
        // Taken once per call and handed to fullyTracked together with each slot index.
        ItemStack[] inventory = MinedDropTracker.inventory(mc);
        for (int i = 0; i < 36; i++) {
            if (i == reserve) continue;
            ItemStack stack = mc.field_71439_g.field_71071_by.func_70301_a(i);
            if (stack == null || InventoryProtection.essential(stack)
                    || stack.func_77942_o() || stack.func_82837_s()
                    || baseline != null && baseline.protects(i, stack)) continue;
            String id = Item.field_150901_e.func_148750_c(stack.func_77973_b());
            if (TrashPolicy.isBrokenBlockOrTrash(stack, id, stack.func_77960_j())
                    || minedDrops != null && minedDrops.fullyTracked(inventory, i)) return i;
        }
        return -1;
    }
}
