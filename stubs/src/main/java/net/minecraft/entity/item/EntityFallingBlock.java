// Stand-in for Minecraft 1.7.10 (net.minecraft.entity.item.EntityFallingBlock): falling sand or gravel.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityFallingBlock extends Entity {
    public EntityFallingBlock(World world) { super(world); field_70130_N = field_70131_O = 0.98F; }
}
