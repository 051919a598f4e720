// Stand-in for the LootGames mod (a floor activator): used, it opens its game's board centred on itself.
package ru.timeconqueror.lootgames.common.block;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import ru.timeconqueror.lootgames.api.minigame.LootGame;

public class ActivatorBlock extends Block {
    private final String kind;

    ActivatorBlock(String kind) {
        super(Material.field_151576_e);
        hardness(-1);
        this.kind = kind;
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) {
        LootGame.open(world, kind, x, y, z);
        return true;
    }
}
