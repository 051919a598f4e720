// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockBush): a block kind the code tells apart with instanceof.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockBush extends Block {
    public BlockBush(Material material) { super(material); }
}
