// Stand-in for Minecraft 1.7.10 (net.minecraft.tileentity.TileEntityChest): a 27-slot chest, optionally named.
package net.minecraft.tileentity;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class TileEntityChest extends TileEntity implements IInventory {
    private final ItemStack[] items = new ItemStack[27];
    /** host: a custom name (anvil-renamed chest), or null */
    public String customName;

    @Override public int func_70302_i_() { return items.length; }
    @Override public ItemStack func_70301_a(int slot) { return items[slot]; }
    /**
     * The stack is stored as given; Minecraft's chest trims it to the stack limit and marks itself
     * changed.
     */
    @Override public void func_70299_a(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public String func_145825_b() { return customName != null ? customName : "container.chest"; }
    @Override public boolean func_145818_k_() { return customName != null; }
}
