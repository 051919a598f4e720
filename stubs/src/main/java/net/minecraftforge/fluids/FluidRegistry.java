// Stand-in for Forge 1.7.10 (net.minecraftforge.fluids.FluidRegistry): which fluid a block is (water and lava known,
// mod fluids put by a host).
package net.minecraftforge.fluids;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.init.Blocks;

public class FluidRegistry {
    public static final Fluid WATER = new Fluid("water"), LAVA = new Fluid("lava");
    private static final Map<Block, Fluid> BLOCKS = new IdentityHashMap<>();

    static {
        registerBlock(Blocks.field_150355_j, WATER);
        registerBlock(Blocks.field_150358_i, WATER);
        registerBlock(Blocks.field_150353_l, LAVA);
        registerBlock(Blocks.field_150356_k, LAVA);
    }

    /** host: the block is this fluid */
    public static void registerBlock(Block block, Fluid fluid) { BLOCKS.put(block, fluid); }

    public static Fluid lookupFluidForBlock(Block block) { return BLOCKS.get(block); }
}
