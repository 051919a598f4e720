// Stand-in for Minecraft 1.7.10 (net.minecraft.client.multiplayer.WorldClient): the client's world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

public class WorldClient extends World {
}
