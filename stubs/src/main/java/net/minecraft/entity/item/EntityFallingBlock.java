// Stand-in for Minecraft 1.7.10 (net.minecraft.entity.item.EntityFallingBlock): falling sand or gravel (a type
// only here: nothing makes one).
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityFallingBlock extends Entity {
    public EntityFallingBlock(World world) { super(world); }
}
