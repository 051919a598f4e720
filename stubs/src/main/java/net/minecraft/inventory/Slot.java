// Stand-in for Minecraft 1.7.10 (net.minecraft.inventory.Slot): one slot of a container, viewing an inventory index.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class Slot {
    private final int slotIndex;
    /** inventory */
    public final IInventory field_75224_c;
    /** slotNumber: the index inside the container */
    public int field_75222_d;

    /**
     * x and y are dropped here; Minecraft keeps them as the slot's screen position.
     */
    public Slot(IInventory inventory, int index, int x, int y) { field_75224_c = inventory; slotIndex = index; }

    public int getSlotIndex() { return slotIndex; }

    /** getStack */
    public ItemStack func_75211_c() { return field_75224_c.func_70301_a(slotIndex); }

    /** putStack */
    public void func_75215_d(ItemStack stack) { field_75224_c.func_70299_a(slotIndex, stack); }

    /** isItemValid */
    public boolean func_75214_a(ItemStack stack) { return true; }

    /** canTakeStack */
    public boolean func_82869_a(EntityPlayer player) { return true; }

    /** getSlotStackLimit */
    public int func_75219_a() { return field_75224_c.func_70297_j_(); }

    /** takes up to n items out of the slot (decrStackSize) */
    public ItemStack func_75209_a(int n) {
        ItemStack s = func_75211_c();
        if (s == null) return null;
        ItemStack taken = s.func_77979_a(Math.min(n, s.field_77994_a));
        if (s.field_77994_a <= 0) func_75215_d(null);
        return taken;
    }
}
