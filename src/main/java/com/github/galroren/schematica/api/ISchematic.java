/*
 * Declares read access to a schematic's blocks, block metadata and three dimensions.
 */
package com.github.galroren.schematica.api;

import net.minecraft.block.Block;

public interface ISchematic {

    Block getBlock(int x, int y, int z);

    int getBlockMetadata(int x, int y, int z);

    int getWidth();

    int getHeight();

    int getLength();
}
