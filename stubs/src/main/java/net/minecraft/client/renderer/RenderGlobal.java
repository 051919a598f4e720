// Stand-in for Minecraft 1.7.10 (net.minecraft.client.renderer.RenderGlobal): the outlined-box helper,
// drawn as the box's twelve edges through the Tessellator.
package net.minecraft.client.renderer;

import net.minecraft.util.AxisAlignedBB;

public class RenderGlobal {
    /** drawOutlinedBoundingBox; color -1 keeps the current colour */
    public static void func_147590_a(AxisAlignedBB b, int color) {
        Tessellator t = Tessellator.field_78398_a;
        // All twelve edges go into one batch drawn in GL_LINES mode, as 24 vertices. Minecraft
        // draws the same edges as two line strips and a set of lines.
        t.func_78371_b(1);
        if (color != -1) t.func_78378_d(color);
        double[] xs = {b.field_72340_a, b.field_72336_d}, ys = {b.field_72338_b, b.field_72337_e}, zs = {b.field_72339_c, b.field_72334_f};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                t.func_78377_a(xs[0], ys[i], zs[j]); t.func_78377_a(xs[1], ys[i], zs[j]);
                t.func_78377_a(xs[i], ys[0], zs[j]); t.func_78377_a(xs[i], ys[1], zs[j]);
                t.func_78377_a(xs[i], ys[j], zs[0]); t.func_78377_a(xs[i], ys[j], zs[1]);
            }
        }
        t.func_78381_a();
    }
}
