// Stand-in for Minecraft 1.7.10 (net.minecraft.item.ItemSword): a sword (a type only here).
package net.minecraft.item;

/**
 * Inherits EnumAction.none; Minecraft's sword answers block and stacks to 1.
 */
public class ItemSword extends Item {
}
