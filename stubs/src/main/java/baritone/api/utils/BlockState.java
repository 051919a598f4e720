// Stand-in for the Baritone API: baritone.api.utils.BlockState, a block with its metadata.
package baritone.api.utils;

import net.minecraft.block.Block;

public final class BlockState {
    private final Block block;
    private final int metadata;

    public BlockState(Block block, int metadata) {
        this.block = block;
        this.metadata = metadata;
    }

    public Block getBlock() {
        return block;
    }

    public int getMetadata() {
        return metadata;
    }
}
