// Stand-in for Minecraft 1.7.10 (net.minecraft.world.chunk.Chunk): a 16x16 column, empty when not loaded.
package net.minecraft.world.chunk;

public class Chunk {
    private final boolean empty;

    public Chunk(boolean empty) { this.empty = empty; }

    /** isEmpty */
    public boolean func_76621_g() { return empty; }
}
