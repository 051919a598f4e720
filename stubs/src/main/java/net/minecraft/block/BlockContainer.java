// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockContainer): a block kind the code tells apart with instanceof.
package net.minecraft.block;

import net.minecraft.block.material.Material;

/**
 * Nothing here makes hasTileEntity true, unlike Minecraft's BlockContainer, which reports a tile
 * entity.
 */
public class BlockContainer extends Block {
    public BlockContainer(Material material) { super(material); }
}
