// Stand-in for Forge 1.7.10 (net.minecraftforge.event.entity.player.PlayerInteractEvent): a player's click on a block
// or the air; only the world the code reads (nothing here posts it).
package net.minecraftforge.event.entity.player;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.world.World;

public class PlayerInteractEvent extends Event {
    public World world;
}
