// Stand-in for Minecraft 1.7.10 (net.minecraft.client.renderer.Tessellator): collects vertices between
// startDrawing and draw; draw appends them to `drawn` ({mode, x, y, z, rgba}) instead of rendering.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();
    /** host: every vertex drawn so far */
    public final List<double[]> drawn = new ArrayList<>();
    private final List<double[]> batch = new ArrayList<>();
    private int mode, color = -1;
    private double tx, ty, tz;

    /** startDrawing (GL mode) */
    public void func_78371_b(int mode) {
        this.mode = mode;
        batch.clear();
    }

    /** startDrawingQuads */
    public void func_78382_b() {
        func_78371_b(7);
    }

    /** setColorRGBA_F */
    public void func_78369_a(float r, float g, float b, float a) {
        // Channels are not clamped to 0-255 as they are in Minecraft, so a component above 1, such
        // as 1.2 giving 306, spills into the next byte.
        color = ((int) (a * 255) << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    /** setColorOpaque_I */
    public void func_78378_d(int rgb) {
        color = 0xFF000000 | rgb;
    }

    /** setTranslation */
    public void func_78373_b(double x, double y, double z) {
        tx = x;
        ty = y;
        tz = z;
    }

    /** addVertex */
    public void func_78377_a(double x, double y, double z) {
        batch.add(new double[] {mode, x + tx, y + ty, z + tz, color});
    }

    /** addVertexWithUV */
    public void func_78374_a(double x, double y, double z, double u, double v) {
        // Here u and v are dropped, so no texture coordinates reach drawn, unlike Minecraft, which
        // stores them with the vertex.
        func_78377_a(x, y, z);
    }

    /** draw: returns the number of vertices */
    public int func_78381_a() {
        drawn.addAll(batch);
        int n = batch.size();
        batch.clear();
        return n;
    }
}
