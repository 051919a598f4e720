// Stand-in for Minecraft 1.7.10 (net.minecraft.entity.item.EntityMinecartChest): a minecart with a 27-slot chest.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntityMinecartChest extends Entity implements IInventory {
    private final ItemStack[] items = new ItemStack[27];
    public String customName;

    public EntityMinecartChest(World world) { super(world); field_70130_N = 0.98F; field_70131_O = 0.7F; }

    @Override public int func_70302_i_() { return items.length; }
    @Override public ItemStack func_70301_a(int slot) { return items[slot]; }
    /**
     * Stores the stack as given, while the game's minecart cuts its size to 64.
     */
    @Override public void func_70299_a(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public String func_145825_b() { return customName != null ? customName : "container.minecart"; }
    @Override public boolean func_145818_k_() { return customName != null; }
}
