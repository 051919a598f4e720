// Stand-in for the Baritone API: baritone.utils.BlockStateInterface, block states read from a world.
package baritone.utils;

import baritone.api.utils.BlockState;

import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public final class BlockStateInterface {
    public final World access;

    public BlockStateInterface(World access) {
        this.access = access;
    }

    public BlockState get0(int x, int y, int z) {
        return new BlockState(access.func_147439_a(x, y, z), access.func_72805_g(x, y, z));
    }

    /** True when the block's collision box covers the whole top face of its cell. */
    public boolean hasFullTopCollision(int x, int y, int z, BlockState state) {
        AxisAlignedBB box = state.getBlock().func_149668_a(access, x, y, z);
        return box != null && box.field_72337_e >= y + 1 && box.field_72340_a <= x && box.field_72336_d >= x + 1
                && box.field_72339_c <= z && box.field_72334_f >= z + 1;
    }
}
