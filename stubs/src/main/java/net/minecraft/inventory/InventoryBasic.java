// Stand-in for Minecraft 1.7.10 (net.minecraft.inventory.InventoryBasic): a plain named inventory (what a client sees
// of a server-side container).
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class InventoryBasic implements IInventory {
    private final String name;
    private final boolean custom;
    private final ItemStack[] items;

    public InventoryBasic(String name, boolean custom, int size) {
        this.name = name; this.custom = custom; items = new ItemStack[size];
    }

    @Override public int func_70302_i_() { return items.length; }
    @Override public ItemStack func_70301_a(int slot) { return items[slot]; }
    /**
     * The stack is stored as given; Minecraft trims it to the stack limit and marks the inventory
     * changed.
     */
    @Override public void func_70299_a(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public String func_145825_b() { return name; }
    @Override public boolean func_145818_k_() { return custom; }
}
