// Stand-in for Minecraft 1.7.10 (net.minecraft.client.gui.Gui): the textured-rectangle helper, drawn
// as one quad through the Tessellator (which records it).
package net.minecraft.client.gui;

import net.minecraft.client.renderer.Tessellator;

public class Gui {
    /** drawScaledCustomSizeModalRect: texture region (u, v, uWidth, vHeight) stretched over (x, y, width, height) */
    public static void func_152125_a(int x, int y, float u, float v, int uWidth, int vHeight, int width, int height,
                                     float tileWidth, float tileHeight) {
        float fu = 1.0F / tileWidth, fv = 1.0F / tileHeight;
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x, y + height, 0, u * fu, (v + vHeight) * fv);
        t.func_78374_a(x + width, y + height, 0, (u + uWidth) * fu, (v + vHeight) * fv);
        t.func_78374_a(x + width, y, 0, (u + uWidth) * fu, v * fv);
        t.func_78374_a(x, y, 0, u * fu, v * fv);
        t.func_78381_a();
    }
}
