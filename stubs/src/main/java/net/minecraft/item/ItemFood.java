// Stand-in for Minecraft 1.7.10 (net.minecraft.item.ItemFood): food, used by eating.
package net.minecraft.item;

public class ItemFood extends Item {
    @Override public EnumAction func_77661_b(ItemStack stack) { return EnumAction.eat; }
}
