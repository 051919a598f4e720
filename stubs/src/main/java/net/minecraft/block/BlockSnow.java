// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockSnow): the snow layer, (meta + 1) / 8 high; its collision
// box is one layer lower.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockSnow extends Block {
    public BlockSnow() {
        super(Material.field_151597_y);
        bounds(0, 0, 0, 1, 0.125, 1);
    }

    @Override public void func_149719_a(IBlockAccess access, int x, int y, int z) {
        maxY = ((access.func_72805_g(x, y, z) & 7) + 1) / 8.0;
    }

    @Override public AxisAlignedBB func_149668_a(World world, int x, int y, int z) {
        return AxisAlignedBB.func_72330_a(x, y, z, x + 1, y + (world.func_72805_g(x, y, z) & 7) * 0.125, z + 1);
    }

    @Override public boolean isReplaceable(IBlockAccess access, int x, int y, int z) { return access.func_72805_g(x, y, z) == 0; }
}
