// Stand-in for Forge 1.7.10 (net.minecraftforge.common.ForgeHooks): tool harvest checks.
package net.minecraftforge.common;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;

public class ForgeHooks {
    /** the stack is a tool of the block's harvest tool class at or above its harvest level */
    public static boolean canToolHarvestBlock(Block block, int meta, ItemStack stack) {
        String tool = block.getHarvestTool(meta);
        if (stack == null || tool == null) return false;
        return stack.func_77973_b().getHarvestLevel(stack, tool) >= block.getHarvestLevel(meta);
    }
}
