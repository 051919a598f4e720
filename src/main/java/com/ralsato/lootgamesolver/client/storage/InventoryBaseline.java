/*
 * capture copies each of the 36 slots once, and protects compares a live stack against the copy
 * for the same slot. The copies are private and never written after capture, so every holder sees
 * the same snapshot.
 */
package com.ralsato.lootgamesolver.client.storage;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;

/**
 * Copies of the player's slots 0-35 taken when automation starts. A kind of item a slot already
 * held then belongs to the player, so automation leaves it there. One instance is shared by the
 * cleanup, the looters and storage recovery, so it never changes after capture.
 */
public final class InventoryBaseline {
    private final ItemStack[] slots = new ItemStack[36];

    private InventoryBaseline() {}

    /** Never null: without a player the baseline is empty and protects nothing. */
    public static InventoryBaseline capture(Minecraft mc) {
        InventoryBaseline baseline = new InventoryBaseline();
        if (mc == null || mc.field_71439_g == null) return baseline;
        for (int i = 0; i < 36; i++) {
            ItemStack stack = mc.field_71439_g.field_71071_by.func_70301_a(i);
            baseline.slots[i] = stack == null ? null : stack.func_77946_l();
        }
        return baseline;
    }

    /**
     * True when the slot held the same item at capture. Counts do not matter, and metadata only
     * for items that cannot be damaged, since tools wear during a run.
     */
    public boolean protects(int slot, ItemStack stack) {
        if (slot < 0 || slot >= 36 || stack == null || slots[slot] == null) return false;
        ItemStack owned = slots[slot];
        // A pickaxe captured at damage 0 still protects the same pickaxe at damage 30, while a
        // block captured with metadata 2 does not protect one with metadata 3.
        return owned.func_77973_b() == stack.func_77973_b()
                && (owned.func_77984_f() || owned.func_77960_j() == stack.func_77960_j());
    }
}
