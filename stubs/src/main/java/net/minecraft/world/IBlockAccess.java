// Stand-in for Minecraft 1.7.10 (net.minecraft.world.IBlockAccess): read access to block metadata (the only read the code makes through it).
package net.minecraft.world;

public interface IBlockAccess {
    /** getBlockMetadata */
    int func_72805_g(int x, int y, int z);
}
