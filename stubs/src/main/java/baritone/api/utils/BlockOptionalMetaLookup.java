// Stand-in for the Baritone API: baritone.api.utils.BlockOptionalMetaLookup, a set of blocks to scan for (nothing
// here reads the blocks back).
package baritone.api.utils;

import java.util.List;

import net.minecraft.block.Block;

public final class BlockOptionalMetaLookup {
    public BlockOptionalMetaLookup(Block... blocks) {}

    public BlockOptionalMetaLookup(List<Block> blocks) {}
}
