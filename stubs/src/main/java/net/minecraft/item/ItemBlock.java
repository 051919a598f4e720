// Stand-in for Minecraft 1.7.10 (net.minecraft.item.ItemBlock): the item that places a block.
package net.minecraft.item;

import net.minecraft.block.Block;

public class ItemBlock extends Item {
    /** the block placed (public through Forge's access transformer) */
    public final Block field_150939_a;

    public ItemBlock(Block block) {
        field_150939_a = block;
        unlocalizedName = block.func_149739_a();
    }
}
