// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.common.block.tile.MSMasterTile): the master tile of a board.
package ru.timeconqueror.lootgames.common.block.tile;

import ru.timeconqueror.lootgames.api.minigame.LootGame;

public class MSMasterTile extends GameMasterTile {
    public MSMasterTile(LootGame game) { this.game = game; }
}
