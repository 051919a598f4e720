// Stand-in for Minecraft 1.7.10 (net.minecraft.world.ChunkCoordIntPair): a chunk's coordinates (a type only here).
package net.minecraft.world;

public class ChunkCoordIntPair {
}
