// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.common.block.tile.SudokuTile): the master tile of a board.
package ru.timeconqueror.lootgames.common.block.tile;

import ru.timeconqueror.lootgames.api.minigame.LootGame;

public class SudokuTile extends GameMasterTile {
    public SudokuTile(LootGame game) { this.game = game; }
}
