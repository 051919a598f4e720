// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.common.block.tile.PuzzleMasterTile): the closed puzzle
// of a room; the host says which game it opens.
package ru.timeconqueror.lootgames.common.block.tile;

import net.minecraft.tileentity.TileEntity;

public class PuzzleMasterTile extends TileEntity {
    /** host: "minesweeper", "sudoku" or "gol" */
    public final String kind;

    public PuzzleMasterTile(String kind) { this.kind = kind; }
}
