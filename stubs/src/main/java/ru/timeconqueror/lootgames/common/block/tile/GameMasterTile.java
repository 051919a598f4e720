// Stand-in for the LootGames mod (the tile entity of a board's master cell): holds the game.
package ru.timeconqueror.lootgames.common.block.tile;

import net.minecraft.tileentity.TileEntity;
import ru.timeconqueror.lootgames.api.minigame.LootGame;

public class GameMasterTile extends TileEntity {
    LootGame game;

    public LootGame getGame() { return game; }
}
