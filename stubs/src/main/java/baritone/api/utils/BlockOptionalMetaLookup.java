// Stand-in for the Baritone API: baritone.api.utils.BlockOptionalMetaLookup, a set of blocks to scan for.
package baritone.api.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.block.Block;

public final class BlockOptionalMetaLookup {
    private final List<Block> blocks;

    public BlockOptionalMetaLookup(Block... blocks) {
        this(Arrays.asList(blocks));
    }

    public BlockOptionalMetaLookup(List<Block> blocks) {
        this.blocks = new ArrayList<Block>(blocks);
    }
}
