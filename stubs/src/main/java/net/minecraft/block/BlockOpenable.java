// Stand-in for Minecraft 1.7.10: the common part of doors, fence gates and trapdoors (metadata bit 4 = open).
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public abstract class BlockOpenable extends Block {
    protected BlockOpenable(Material material) {
        super(material);
        opaque = false;
    }

    @Override public boolean func_149655_b(IBlockAccess access, int x, int y, int z) { return (access.func_72805_g(x, y, z) & 4) != 0; }

    @Override public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) {
        if (material == Material.field_151573_f) return false;
        // Flips only the clicked cell, while vanilla doors keep the open bit in the lower half
        // even when the upper half is clicked.
        world.setMeta(x, y, z, world.func_72805_g(x, y, z) ^ 4);
        return true;
    }
}
