// Stand-in for Minecraft 1.7.10 (net.minecraft.world.ChunkCoordIntPair): a chunk's coordinates.
package net.minecraft.world;

public class ChunkCoordIntPair {
    public final int field_77276_a, field_77275_b;

    public ChunkCoordIntPair(int cx, int cz) { field_77276_a = cx; field_77275_b = cz; }
}
