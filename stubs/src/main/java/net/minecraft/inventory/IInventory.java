// Stand-in for Minecraft 1.7.10 (net.minecraft.inventory.IInventory): a fixed row of item slots (null = empty).
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

/**
 * The stack limit defaults to 64 here; Minecraft's interface has no default.
 */
public interface IInventory {
    /** getSizeInventory */
    int func_70302_i_();

    /** getStackInSlot */
    ItemStack func_70301_a(int slot);

    /** setInventorySlotContents */
    void func_70299_a(int slot, ItemStack stack);

    /** getInventoryName */
    String func_145825_b();

    /** hasCustomInventoryName */
    boolean func_145818_k_();

    /** getInventoryStackLimit */
    default int func_70297_j_() { return 64; }
}
