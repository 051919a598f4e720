// Stand-in for the LootGames dungeon (eu.usrv.legacylootgames.blocks.DungeonBrick): the unbreakable brick of a
// puzzle room's floor, walls and ceiling.
package eu.usrv.legacylootgames.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class DungeonBrick extends Block {
    public static final DungeonBrick INSTANCE = new DungeonBrick();

    public DungeonBrick() {
        super(Material.field_151576_e);
        hardness(-1);
        name("dungeonBrick").register("lootgames:dungeon_brick");
    }
}
