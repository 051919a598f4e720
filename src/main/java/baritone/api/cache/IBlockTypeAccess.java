/*
 * Looks up the block state at integer coordinates; the position overload just unpacks its
 * coordinates and delegates.
 */
package baritone.api.cache;

import baritone.api.utils.BetterBlockPos;
import baritone.api.utils.BlockState;

public interface IBlockTypeAccess {

    BlockState getBlock(int x, int y, int z);

    default BlockState getBlock(BetterBlockPos pos) {
        return getBlock(pos.getX(), pos.getY(), pos.getZ());
    }
}
