// Stand-in for Minecraft 1.7.10 (net.minecraft.entity.Entity): position, bounding box, angles and look vector. Nothing
// moves it but a host (no physics).
package net.minecraft.entity;

import java.util.UUID;
import net.minecraft.block.material.Material;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public class Entity {
    public double field_70165_t, field_70163_u, field_70161_v;
    /** lastTickPosX/Y/Z: the position at the start of the tick (renderers interpolate from it) */
    public double field_70142_S, field_70137_T, field_70136_U;
    public double field_70159_w, field_70179_y;
    public float field_70177_z, field_70125_A;
    /** width, height */
    public float field_70130_N = 0.6F, field_70131_O = 1.8F;
    /** distance from posY down to the bottom of the box (1.62 for the client player) */
    public float field_70129_M;
    /** boundingBox: minY is the feet */
    public final AxisAlignedBB field_70121_D = AxisAlignedBB.func_72330_a(0, 0, 0, 0, 0, 0);
    public boolean field_70122_E, field_70123_F;
    public int field_70173_aa;
    public World worldObj;
    /** host-set states */
    public boolean sneaking;
    public int air = 300;
    private final UUID uuid = UUID.randomUUID();

    public Entity(World world) { worldObj = world; }

    /** setPosition: posY is the box bottom plus yOffset */
    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x; field_70163_u = y; field_70161_v = z;
        double w = field_70130_N / 2.0, bottom = y - field_70129_M;
        field_70121_D.func_72324_b(x - w, bottom, z - w, x + w, bottom + field_70131_O, z + w);
    }

    /** host: places the feet at (x, feetY, z) */
    public void setFeet(double x, double feetY, double z) { func_70107_b(x, feetY + field_70129_M, z); }

    /** getUniqueID */
    public UUID func_110124_au() { return uuid; }

    /** getEyeHeight, measured from posY */
    public float func_70047_e() { return field_70131_O * 0.85F; }

    /** getLook: unit vector from yaw and pitch */
    public Vec3 func_70676_i(float partialTicks) {
        // partialTicks is ignored, so the result always uses the current angles. Minecraft
        // interpolates from the previous yaw and pitch when partialTicks is not 1.
        double yaw = Math.toRadians(field_70177_z), pitch = Math.toRadians(field_70125_A);
        return Vec3.func_72443_a(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** getDistanceSq from posX/posY/posZ */
    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x, dy = field_70163_u - y, dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** setAngles: mouse movement, scaled by 0.15; pitch stays within +-90 */
    public void func_70082_c(float dYaw, float dPitch) {
        field_70177_z += dYaw * 0.15F;
        field_70125_A = Math.max(-90.0F, Math.min(90.0F, field_70125_A - dPitch * 0.15F));
    }

    /** isInWater: water in a cell the box (shrunk a little, upper part 0.4 lower) touches */
    public boolean func_70090_H() {
        // Any water block in the scanned cells counts, whatever its level. Minecraft also compares
        // the water surface with the box and pushes the entity along the flow.
        if (worldObj == null) return false;
        AxisAlignedBB b = field_70121_D;
        for (int x = (int) Math.floor(b.field_72340_a + 0.001); x <= (int) Math.floor(b.field_72336_d - 0.001); x++)
            for (int y = (int) Math.floor(b.field_72338_b + 0.4); y <= (int) Math.floor(b.field_72337_e - 0.4); y++)
                for (int z = (int) Math.floor(b.field_72339_c + 0.001); z <= (int) Math.floor(b.field_72334_f - 0.001); z++)
                    if (worldObj.func_147439_a(x, y, z).func_149688_o() == Material.field_151586_h) return true;
        return false;
    }

    /** isSneaking */
    public boolean func_70093_af() { return sneaking; }

    /** setSprinting: nothing here reads it (no movement) */
    public void func_70031_b(boolean s) {}

    /** getAir */
    public int func_70086_ai() { return air; }
}
