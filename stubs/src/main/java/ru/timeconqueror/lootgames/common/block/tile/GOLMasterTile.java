// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.common.block.tile.GOLMasterTile): the master tile of a board.
package ru.timeconqueror.lootgames.common.block.tile;

import ru.timeconqueror.lootgames.api.minigame.LootGame;

public class GOLMasterTile extends GameMasterTile {
    public GOLMasterTile(LootGame game) { this.game = game; }
}
