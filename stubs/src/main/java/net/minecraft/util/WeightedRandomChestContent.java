// Stand-in for Minecraft 1.7.10 (net.minecraft.util.WeightedRandomChestContent): a loot table entry (no host
// here makes one: the loot tables are empty).
package net.minecraft.util;

import net.minecraft.item.ItemStack;

public class WeightedRandomChestContent extends WeightedRandom.Item {
    /** theItemId: the stack this entry gives */
    public ItemStack field_76297_b;
}
