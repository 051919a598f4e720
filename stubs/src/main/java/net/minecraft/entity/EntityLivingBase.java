// Stand-in for Minecraft 1.7.10 (net.minecraft.entity.EntityLivingBase): health, jumping, swinging, sight.
package net.minecraft.entity;

import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public abstract class EntityLivingBase extends Entity {
    /** hurtTime */
    public int field_70737_aN;
    /** host: health and counters of the recorded actions */
    public float health = 20.0F, maxHealth = 20.0F;
    public int jumps, swings;

    public EntityLivingBase(World world) { super(world); }

    /** canEntityBeSeen: no block between the eyes */
    public boolean func_70685_l(Entity other) {
        return worldObj.func_72933_a(Vec3.func_72443_a(field_70165_t, field_70163_u + func_70047_e(), field_70161_v),
                Vec3.func_72443_a(other.field_70165_t, other.field_70163_u + other.func_70047_e(), other.field_70161_v)) == null;
    }

    /** jump */
    public void func_70664_aZ() { jumps++; }

    /** swingItem */
    public void func_71038_i() { swings++; }
}
