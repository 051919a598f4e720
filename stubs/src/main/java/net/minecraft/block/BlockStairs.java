// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockStairs): a block kind the code tells apart with instanceof.
package net.minecraft.block;

import net.minecraft.block.material.Material;

/**
 * Collides as a full cube here, unlike Minecraft's stepped stair boxes.
 */
public class BlockStairs extends Block {
    public BlockStairs(Material material) { super(material); }
}
