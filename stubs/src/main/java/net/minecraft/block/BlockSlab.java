// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockSlab): a single slab is the lower half of a cell, or the
// upper half with metadata bit 8; a double slab is a full cube.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.world.IBlockAccess;

public class BlockSlab extends Block {
    protected final boolean isDouble;

    public BlockSlab(boolean isDouble, Material material) {
        super(material);
        this.isDouble = isDouble;
        if (!isDouble) bounds(0, 0, 0, 1, 0.5, 1);
    }

    @Override public void func_149719_a(IBlockAccess access, int x, int y, int z) {
        if (isDouble) return;
        boolean top = (access.func_72805_g(x, y, z) & 8) != 0;
        minY = top ? 0.5 : 0.0;
        maxY = top ? 1.0 : 0.5;
    }
}
