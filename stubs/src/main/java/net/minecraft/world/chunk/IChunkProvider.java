// Stand-in for Minecraft 1.7.10 (net.minecraft.world.chunk.IChunkProvider): hands out chunks.
package net.minecraft.world.chunk;

public interface IChunkProvider {
    /** provideChunk */
    Chunk func_73154_d(int cx, int cz);
}
