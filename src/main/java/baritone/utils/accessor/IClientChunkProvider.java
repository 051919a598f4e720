/*
 * Declares access to the client's loaded chunks as a map keyed by long.
 */
package baritone.utils.accessor;

import java.util.Map;

import net.minecraft.world.chunk.Chunk;

public interface IClientChunkProvider {
    Map<Long, Chunk> snapshotLoadedChunks();

}
