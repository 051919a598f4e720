// Stand-in for the LootGames mod (the base of a board game): a square board of tiles in the floor whose master
// cell (0,0) sits at the lowest x and z; clicks on the tiles come here, and results go to the player's chat.
package ru.timeconqueror.lootgames.api.minigame;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.world.World;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import ru.timeconqueror.lootgames.api.block.SmartSubordinateBlock;
import ru.timeconqueror.lootgames.api.util.Pos2i;
import ru.timeconqueror.lootgames.common.block.tile.GameMasterTile;
import ru.timeconqueror.lootgames.minigame.gol.GameOfLight;
import ru.timeconqueror.lootgames.minigame.minesweeper.GameMineSweeper;
import ru.timeconqueror.lootgames.minigame.sudoku.GameSudoku;
import ru.timeconqueror.lootgames.utils.future.BlockPos;

public abstract class LootGame {
    protected World world;
    protected int x, y, z;

    public abstract int getCurrentBoardSize();

    public abstract Stage getStage();

    /** a player used (right click) or attacked (left click) the tile of this cell */
    public abstract void onClick(Pos2i cell, boolean attack);

    public BlockPos getGameCenter() {
        int half = getCurrentBoardSize() / 2;
        return BlockPos.of(x + half, y, z + half);
    }

    public BlockPos convertToBlockPos(Pos2i cell) { return BlockPos.of(x + cell.getX(), y, z + cell.getY()); }

    /** host: lays the size x size board at (x, y, z) upward in x and z, with the master tile at the corner */
    public static <G extends LootGame> G place(World world, int x, int y, int z, int size, GameMasterTile tile, G game) {
        game.world = world;
        game.x = x;
        game.y = y;
        game.z = z;
        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) world.setBlock(x + dx, y, z + dz, SmartSubordinateBlock.BOARD);
        }
        world.setTileEntity(x, y, z, tile);
        return game;
    }

    /** opens a closed puzzle: a default board of the kind ("minesweeper", "sudoku", "gol") centred on (cx, y, cz) */
    public static LootGame open(World world, String kind, int cx, int y, int cz) {
        long seed = world.func_82737_E() ^ cx * 31L ^ cz;
        if ("sudoku".equals(kind)) return GameSudoku.place(world, cx - 4, y, cz - 4, GameSudoku.puzzle(seed, 20));
        if ("gol".equals(kind)) return GameOfLight.place(world, cx - 1, y, cz - 1, 3, 3, seed);
        return GameMineSweeper.place(world, cx - 2, y, cz - 2, 5, 3, 2, seed);
    }

    /** sends a result message the way the server does: a translation component through the client's chat event */
    protected void message(String key) {
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(new ChatComponentTranslation(key));
        Minecraft mc = Minecraft.func_71410_x();
        MinecraftForge.EVENT_BUS.post(event);
        if (event.message != null && mc.field_71439_g != null) {
            mc.field_71439_g.func_145747_a(event.message);
        }
    }
}
