// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.api.block.SmartSubordinateBlock): a board tile; it finds
// its master cell and passes clicks to the game there.
package ru.timeconqueror.lootgames.api.block;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import ru.timeconqueror.lootgames.api.util.Pos2i;
import ru.timeconqueror.lootgames.common.block.tile.GameMasterTile;
import ru.timeconqueror.lootgames.utils.future.BlockPos;

public class SmartSubordinateBlock extends Block {
    public static final SmartSubordinateBlock BOARD = new SmartSubordinateBlock();

    public SmartSubordinateBlock() {
        super(Material.field_151576_e);
        hardness(-1);
    }

    /** the master cell: the board's corner at the lowest x, then z; null when no game tile is there */
    public static BlockPos getMasterPos(World world, BlockPos pos) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        while (world.func_147439_a(x - 1, y, z) instanceof SmartSubordinateBlock) x--;
        while (world.func_147439_a(x, y, z - 1) instanceof SmartSubordinateBlock) z--;
        return world.func_147438_o(x, y, z) instanceof GameMasterTile ? BlockPos.of(x, y, z) : null;
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) {
        return click(world, x, y, z, false);
    }

    @Override
    public void func_149699_a(World world, int x, int y, int z, EntityPlayer player) { click(world, x, y, z, true); }

    private static boolean click(World world, int x, int y, int z, boolean attack) {
        BlockPos master = getMasterPos(world, BlockPos.of(x, y, z));
        if (master == null) return false;
        TileEntity tile = world.func_147438_o(master.getX(), y, master.getZ());
        ((GameMasterTile) tile).getGame().onClick(new Pos2i(x - master.getX(), z - master.getZ()), attack);
        return true;
    }
}
