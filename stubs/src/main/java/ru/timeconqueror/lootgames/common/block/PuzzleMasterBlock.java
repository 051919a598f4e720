// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.common.block.PuzzleMasterBlock): used, it opens its
// room's game as a board centred on itself.
package ru.timeconqueror.lootgames.common.block;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import ru.timeconqueror.lootgames.api.minigame.LootGame;
import ru.timeconqueror.lootgames.common.block.tile.PuzzleMasterTile;

public class PuzzleMasterBlock extends Block {
    public static final PuzzleMasterBlock INSTANCE = new PuzzleMasterBlock();

    public PuzzleMasterBlock() {
        super(Material.field_151576_e);
        hardness(-1);
    }

    /** host: a closed puzzle that opens the given game */
    public static void place(World world, int x, int y, int z, String kind) {
        world.setBlock(x, y, z, INSTANCE);
        world.setTileEntity(x, y, z, new PuzzleMasterTile(kind));
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) {
        TileEntity tile = world.func_147438_o(x, y, z);
        if (!(tile instanceof PuzzleMasterTile)) return false;
        LootGame.open(world, ((PuzzleMasterTile) tile).kind, x, y, z);
        return true;
    }
}
