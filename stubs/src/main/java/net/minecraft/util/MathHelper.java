// Stand-in for Minecraft 1.7.10 (net.minecraft.util.MathHelper): the math helpers the code calls.
package net.minecraft.util;

public class MathHelper {
    /** clamp_float */
    public static float func_76131_a(float v, float min, float max) { return v < min ? min : v > max ? max : v; }

    /** wrapAngleTo180_float */
    public static float func_76142_g(float a) {
        a %= 360.0F;
        if (a >= 180.0F) a -= 360.0F;
        if (a < -180.0F) a += 360.0F;
        return a;
    }
}
