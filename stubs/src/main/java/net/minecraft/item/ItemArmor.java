// Stand-in for Minecraft 1.7.10 (net.minecraft.item.ItemArmor): armour for one slot (0 helmet .. 3 boots).
package net.minecraft.item;

public class ItemArmor extends Item {
    public final int armorType;

    public ItemArmor(int armorType, int durability) { this.armorType = armorType; damage(durability); }
}
