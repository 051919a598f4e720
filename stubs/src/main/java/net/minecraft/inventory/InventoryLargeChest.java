// Stand-in for Minecraft 1.7.10 (net.minecraft.inventory.InventoryLargeChest): two chests seen as one (upper first).
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class InventoryLargeChest implements IInventory {
    private final String name;
    private final IInventory upper, lower;

    public InventoryLargeChest(String name, IInventory upper, IInventory lower) {
        // Minecraft replaces a null half with the other half; in this stub a null half throws on
        // first use.
        this.name = name; this.upper = upper; this.lower = lower;
    }

    /** isPartOfLargeChest */
    public boolean func_90010_a(IInventory inv) { return inv == upper || inv == lower; }

    @Override public int func_70302_i_() { return upper.func_70302_i_() + lower.func_70302_i_(); }

    @Override public ItemStack func_70301_a(int slot) {
        int n = upper.func_70302_i_();
        return slot < n ? upper.func_70301_a(slot) : lower.func_70301_a(slot - n);
    }

    @Override public void func_70299_a(int slot, ItemStack stack) {
        int n = upper.func_70302_i_();
        if (slot < n) upper.func_70299_a(slot, stack); else lower.func_70299_a(slot - n, stack);
    }

    @Override public String func_145825_b() {
        return upper.func_145818_k_() ? upper.func_145825_b() : lower.func_145818_k_() ? lower.func_145825_b() : name;
    }

    @Override public boolean func_145818_k_() { return upper.func_145818_k_() || lower.func_145818_k_(); }
}
