// Stand-in for Minecraft 1.7.10 (net.minecraft.item.ItemFood): food restoring some hunger points.
package net.minecraft.item;

public class ItemFood extends Item {
    public final int healAmount;

    public ItemFood(int healAmount) { this.healAmount = healAmount; }

    @Override public EnumAction func_77661_b(ItemStack stack) { return EnumAction.eat; }
}
