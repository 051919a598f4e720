// Stand-in for Minecraft 1.7.10 (net.minecraft.entity.player.InventoryPlayer): 36 main slots (0-8 hotbar), armour as
// slots 36-39 (boots first), the selected hotbar slot and the stack on the cursor.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {
    /** mainInventory */
    public ItemStack[] field_70462_a = new ItemStack[36];
    /** armorInventory */
    public ItemStack[] field_70460_b = new ItemStack[4];
    /** currentItem */
    public int field_70461_c;
    private ItemStack cursor;

    /** getItemStack: what the cursor holds */
    public ItemStack func_70445_o() { return cursor; }

    /** setItemStack */
    public void func_70437_b(ItemStack stack) { cursor = stack; }

    /** getCurrentItem */
    public ItemStack func_70448_g() { return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a[field_70461_c] : null; }

    /** getFirstEmptyStack */
    public int func_70447_i() {
        for (int i = 0; i < field_70462_a.length; i++) if (field_70462_a[i] == null) return i;
        return -1;
    }

    @Override public int func_70302_i_() { return 40; }

    @Override public ItemStack func_70301_a(int slot) { return slot < 36 ? field_70462_a[slot] : field_70460_b[slot - 36]; }

    @Override public void func_70299_a(int slot, ItemStack stack) {
        if (slot < 36) field_70462_a[slot] = stack; else field_70460_b[slot - 36] = stack;
    }

    @Override public String func_145825_b() { return "container.inventory"; }

    @Override public boolean func_145818_k_() { return false; }
}
