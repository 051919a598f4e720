// Stand-in for Minecraft 1.7.10 (net.minecraft.util.MouseHelper): the mouse movement since the last frame.
package net.minecraft.util;

public class MouseHelper {
    public int field_74377_a, field_74375_b;
}
