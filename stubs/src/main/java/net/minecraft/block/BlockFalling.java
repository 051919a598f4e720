// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockFalling): a block kind the code tells apart with instanceof.
package net.minecraft.block;

import net.minecraft.block.material.Material;

/**
 * Never falls here, while Minecraft's falling blocks drop when unsupported.
 */
public class BlockFalling extends Block {
    public BlockFalling(Material material) { super(material); }
}
