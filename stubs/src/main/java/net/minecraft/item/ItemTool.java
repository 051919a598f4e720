// Stand-in for Minecraft 1.7.10 (net.minecraft.item.ItemTool): a tool of a class (pickaxe, shovel, axe) that digs its
// blocks faster and harvests them up to its level.
package net.minecraft.item;

import net.minecraft.block.Block;

public class ItemTool extends Item {
    public final String toolClass;
    public final float efficiency;
    public final int harvestLevel;

    public ItemTool(String toolClass, float efficiency, int harvestLevel, int durability) {
        this.toolClass = toolClass; this.efficiency = efficiency; this.harvestLevel = harvestLevel;
        damage(durability);
    }

    @Override public float getDigSpeed(ItemStack stack, Block block, int meta) {
        return toolClass.equals(block.getHarvestTool(meta)) ? efficiency : 1.0F;
    }

    @Override public int getHarvestLevel(ItemStack stack, String tool) { return toolClass.equals(tool) ? harvestLevel : -1; }
}
