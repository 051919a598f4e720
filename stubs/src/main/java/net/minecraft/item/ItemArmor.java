// Stand-in for Minecraft 1.7.10 (net.minecraft.item.ItemArmor): armour (a type only here).
package net.minecraft.item;

/**
 * Stacks to 64 here; Minecraft's armour stacks to 1.
 */
public class ItemArmor extends Item {
}
