// Stand-in for Minecraft 1.7.10 (net.minecraft.item.ItemSword): a sword.
package net.minecraft.item;

public class ItemSword extends Item {
    public ItemSword(int durability) { damage(durability); }
}
