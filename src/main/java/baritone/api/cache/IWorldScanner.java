/*
 * Declares block searches, either over a radius of chunks or within one chunk, each capped by a
 * maximum count and a y-level threshold, plus two repack operations. Every search takes a
 * BlockOptionalMetaLookup filter. The default overloads accept a plain list of blocks, wrap it in
 * a lookup and delegate to the abstract variant.
 */
package baritone.api.cache;

import baritone.api.utils.BetterBlockPos;
import baritone.api.utils.BlockOptionalMetaLookup;
import baritone.api.utils.IPlayerContext;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.world.ChunkCoordIntPair;

public interface IWorldScanner {
    List<BetterBlockPos> scanChunkRadius(IPlayerContext ctx, BlockOptionalMetaLookup filter, int max, int yLevelThreshold, int maxSearchRadius);

    default List<BetterBlockPos> scanChunkRadius(IPlayerContext ctx, List<Block> filter, int max, int yLevelThreshold, int maxSearchRadius) {
        // Copies the list into an array for the lookup's array constructor, while the single-chunk
        // overload below passes the list itself.
        return scanChunkRadius(ctx, new BlockOptionalMetaLookup(filter.toArray(new Block[0])), max, yLevelThreshold, maxSearchRadius);
    }

    List<BetterBlockPos> scanChunk(IPlayerContext ctx, BlockOptionalMetaLookup filter, ChunkCoordIntPair pos, int max, int yLevelThreshold);

    default List<BetterBlockPos> scanChunk(IPlayerContext ctx, List<Block> blocks, ChunkCoordIntPair pos, int max, int yLevelThreshold) {
        return scanChunk(ctx, new BlockOptionalMetaLookup(blocks), pos, max, yLevelThreshold);
    }

    int repack(IPlayerContext ctx);

    int repack(IPlayerContext ctx, int range);
}
