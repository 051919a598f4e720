// Stand-in for Minecraft 1.7.10 (net.minecraft.entity.EntityLivingBase): health and sight; jumping and swinging
// do nothing here (no physics, no rendering).
package net.minecraft.entity;

import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public abstract class EntityLivingBase extends Entity {
    /** hurtTime */
    public int field_70737_aN;
    /** host: health */
    public float health = 20.0F, maxHealth = 20.0F;

    public EntityLivingBase(World world) { super(world); }

    /** canEntityBeSeen: no block between the eyes */
    public boolean func_70685_l(Entity other) {
        return worldObj.func_72933_a(Vec3.func_72443_a(field_70165_t, field_70163_u + func_70047_e(), field_70161_v),
                Vec3.func_72443_a(other.field_70165_t, other.field_70163_u + other.func_70047_e(), other.field_70161_v)) == null;
    }

    /** jump */
    public void func_70664_aZ() {}

    /** swingItem */
    public void func_71038_i() {}
}
