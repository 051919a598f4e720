/*
 * Moves a single stack between the main inventory and the hotbar by opening a private inventory
 * screen and swapping slots over several client ticks. start, restore and clearHotbar check the
 * current screen and inventory, record the slots and a copy of the expected stack in shared
 * fields, and open the screen. The caller then calls tick once per tick: on tick 6 it re-checks
 * the slots and performs the swap, and on tick 12 it verifies the result and selects the hotbar
 * slot. Only one transfer runs at a time, and cancel closes the screen and ends it.
 */
package com.ralsato.lootgamesolver.client.storage;

import com.ralsato.lootgamesolver.client.BaritoneInventoryBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.client.C16PacketClientStatus;

/** Swaps an inventory stack with a hotbar slot through the open inventory screen. */
public final class InventoryToolTransfer {
    /**
     * A non-null screen marks a running transfer; source is the inventory slot to swap, or the
     * empty target slot when clearing is set, and ticks counts calls to tick since the transfer
     * began.
     */
    private ToolScreen screen;
    private ItemStack expected;
    private int source, hotbar, ticks;
    private boolean swapped, clearing;

    // Inventory screen that exposes its container for the slot swap.
    private static final class ToolScreen extends GuiInventory {
        ToolScreen(Minecraft mc) {
            super(mc.field_71439_g);
        }

        /**
         * Needs the container slot that maps to the player inventory index to exist and pass
         * func_82869_a; the swap itself goes through the bridge using that slot's container
         * number.
         */
        boolean swap(Minecraft mc, int invSlot, int hotbarSlot) {
            Slot slot = field_147002_h.func_75147_a(mc.field_71439_g.field_71071_by, invSlot);
            return slot != null && slot.func_82869_a(mc.field_71439_g)
                    && BaritoneInventoryBridge.swapOpenContainer(mc, slot.field_75222_d, hotbarSlot);
        }
    }

    public boolean active() { return screen != null; }

    public boolean start(Minecraft mc, int inventorySlot) { return start(mc, inventorySlot, null); }

    /**
     * Starts moving the stack in the given inventory slot into the hotbar, preferring an empty
     * hotbar slot, then one holding no essential or protected stack.
     */
    public boolean start(Minecraft mc, int inventorySlot, InventoryBaseline baseline) {
        // Refuses while a transfer is running, any screen is open, the player's open container is
        // not its own inventory container, or func_70445_o reports a held stack.
        if (active() || mc.field_71462_r != null
                || mc.field_71439_g.field_71070_bA != mc.field_71439_g.field_71069_bz
                || mc.field_71439_g.field_71071_by.func_70445_o() != null) {
            return false;
        }
        ItemStack selected = mc.field_71439_g.field_71071_by.func_70301_a(inventorySlot);
        if (selected == null) {
            return false;
        }
        // The copy keeps the expected contents fixed, so tick can detect whether the source slot
        // changed before the swap.
        expected = selected.func_77946_l();
        clearing = false;
        source = inventorySlot;
        // Prefer an empty hotbar slot.
        hotbar = -1;
        for (int i = 0; i < 9; i++) if (mc.field_71439_g.field_71071_by.func_70301_a(i) == null) { hotbar = i; break; }
        // Then a slot whose stack is neither essential nor protected by the baseline.
        if (hotbar < 0) for (int i = 0; i < 9; i++) {
            ItemStack item = mc.field_71439_g.field_71071_by.func_70301_a(i);
            if (!InventoryProtection.essential(item) && (baseline == null || !baseline.protects(i, item))) {
                hotbar = i;
                break;
            }
        }
        // Then any slot whose stack is not essential.
        if (hotbar < 0) for (int i = 0; i < 9; i++) {
            ItemStack item = mc.field_71439_g.field_71071_by.func_70301_a(i);
            if (!InventoryProtection.essential(item)) {
                hotbar = i;
                break;
            }
        }
        // Reached only when all nine hotbar stacks are essential; a damageable non-bag item can
        // still be chosen here.
        if (hotbar < 0) for (int i = 0; i < 9; i++) {
            ItemStack item = mc.field_71439_g.field_71071_by.func_70301_a(i);
            // Last resort: anything except a bag or a healing axe.
            if (!InventoryProtection.bag(item) && (item == null || item.func_77973_b() == null
                    || !item.func_77973_b().getClass().getName().contains("ItemHealingAxe"))) {
                hotbar = i;
                break;
            }
        }
        // All nine hotbar slots hold bags or healing axes, so nothing is opened; hotbar stays -1.
        if (hotbar < 0) {
            return false;
        }
        ticks = 0;
        swapped = false;
        // The status packet is sent before the screen is shown, and tick cancels unless the
        // displayed screen is this exact instance.
        screen = new ToolScreen(mc);
        mc.func_147114_u().func_147297_a(
                new C16PacketClientStatus(C16PacketClientStatus.EnumState.OPEN_INVENTORY_ACHIEVEMENT));
        mc.func_147108_a(screen);
        return true;
    }
    /**
     * Reports the last chosen hotbar slot, or -1 after start found no usable slot.
     */
    public int hotbarSlot() { return hotbar; }

    /** Swaps the displaced stack back into the hotbar slot that currently holds a bag. */
    public boolean restore(Minecraft mc, int inventorySlot, int hotbarSlot, ItemStack displaced) {
        // Accepts only main-inventory slots 9 to 35 and hotbar slots 0 to 8, needs a bag in the
        // hotbar slot, and needs the inventory slot to still equal displaced.
        if (active() || mc.field_71462_r != null
                || mc.field_71439_g.field_71070_bA != mc.field_71439_g.field_71069_bz
                || mc.field_71439_g.field_71071_by.func_70445_o() != null
                || inventorySlot < 9 || inventorySlot >= 36 || hotbarSlot < 0 || hotbarSlot >= 9
                || !InventoryProtection.bag(mc.field_71439_g.field_71071_by.func_70301_a(hotbarSlot))
                || !ItemStack.func_77989_b(displaced,
                        mc.field_71439_g.field_71071_by.func_70301_a(inventorySlot))) {
            return false;
        }
        // A null displaced means the inventory slot is empty, so the bag is moved out of the
        // hotbar into it instead of swapping.
        if (displaced == null) {
            return clearHotbar(mc, hotbarSlot, inventorySlot);
        }
        source = inventorySlot;
        hotbar = hotbarSlot;
        expected = displaced.func_77946_l();
        clearing = false;
        ticks = 0;
        swapped = false;
        screen = new ToolScreen(mc);
        mc.func_147114_u().func_147297_a(
                new C16PacketClientStatus(C16PacketClientStatus.EnumState.OPEN_INVENTORY_ACHIEVEMENT));
        mc.func_147108_a(screen);
        return true;
    }

    /** Moves the hotbar stack into an empty main inventory slot. */
    public boolean clearHotbar(Minecraft mc, int hotbarSlot, int emptySlot) {
        // The target must be an empty main-inventory slot and the hotbar slot must hold something;
        // source holds the destination and clearing changes the checks in tick.
        if (active() || mc.field_71462_r != null
                || mc.field_71439_g.field_71070_bA != mc.field_71439_g.field_71069_bz
                || mc.field_71439_g.field_71071_by.func_70445_o() != null
                || hotbarSlot < 0 || hotbarSlot >= 9 || emptySlot < 9 || emptySlot >= 36
                || mc.field_71439_g.field_71071_by.func_70301_a(emptySlot) != null) {
            return false;
        }
        ItemStack expectedNow = mc.field_71439_g.field_71071_by.func_70301_a(hotbarSlot);
        if (expectedNow == null) return false;
        expected = expectedNow.func_77946_l();
        source = emptySlot;
        hotbar = hotbarSlot;
        ticks = 0;
        swapped = false;
        clearing = true;
        screen = new ToolScreen(mc);
        mc.func_147114_u().func_147297_a(
                new C16PacketClientStatus(C16PacketClientStatus.EnumState.OPEN_INVENTORY_ACHIEVEMENT));
        mc.func_147108_a(screen);
        return true;
    }

    /** @return true while the transfer is running and when it finished successfully. */
    public boolean tick(Minecraft mc) {
        if (mc.field_71462_r != screen || mc.field_71439_g.field_71070_bA != mc.field_71439_g.field_71069_bz
                || mc.field_71439_g.field_71071_by.func_70445_o() != null) {
            cancel(mc);
            return false;
        }
        // Runs once, on the sixth call: when clearing, the target must still be empty and the
        // hotbar unchanged; otherwise the source must still equal the snapshot.
        if (++ticks == 6) {
            if (clearing
                    ? mc.field_71439_g.field_71071_by.func_70301_a(source) != null
                            || !ItemStack.func_77989_b(expected,
                                    mc.field_71439_g.field_71071_by.func_70301_a(hotbar))
                    : !ItemStack.func_77989_b(expected,
                            mc.field_71439_g.field_71071_by.func_70301_a(source))) {
                cancel(mc);
                return false;
            }
            swapped = screen.swap(mc, source, hotbar);
            if (!swapped) {
                cancel(mc);
                return false;
            }
        }
        // On the twelfth call the outcome is decided; when clearing, success needs an empty hotbar
        // slot and the snapshot in the target slot, and otherwise it needs the snapshot in the
        // hotbar slot.
        if (ticks >= 12) {
            // Select the hotbar slot only once the swapped contents are verified.
            boolean success = swapped && (clearing
                    ? mc.field_71439_g.field_71071_by.func_70301_a(hotbar) == null
                            && ItemStack.func_77989_b(expected,
                                    mc.field_71439_g.field_71071_by.func_70301_a(source))
                    : ItemStack.func_77989_b(expected,
                            mc.field_71439_g.field_71071_by.func_70301_a(hotbar)));
            if (success) {
                mc.field_71439_g.field_71071_by.field_70461_c = hotbar;
                // Syncs the newly selected hotbar slot after it is changed.
                mc.field_71442_b.func_78765_e();
            }
            // Runs for both outcomes, so the screen closes and the transfer stops being active.
            cancel(mc);
            return success;
        }
        // Calls one to five and seven to eleven only wait.
        return true;
    }

    public void cancel(Minecraft mc) {
        // Closes the screen only when it is this transfer's screen and func_70445_o reports
        // nothing held; the state is cleared either way, while hotbar keeps its value for
        // hotbarSlot.
        if (screen != null && mc.field_71462_r == screen && mc.field_71439_g != null) {
            if (mc.field_71439_g.field_71071_by.func_70445_o() == null) mc.field_71439_g.func_71053_j();
        }
        screen = null;
        expected = null;
    }
}
