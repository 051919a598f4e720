// Stand-in for Minecraft 1.7.10 (net.minecraft.world.chunk.Chunk): a 16x16 column, empty when not loaded.
package net.minecraft.world.chunk;

import net.minecraft.world.World;

public class Chunk {
    public final World field_76637_e;
    public final int field_76635_g, field_76647_h;
    private final boolean empty;

    public Chunk(World world, int cx, int cz, boolean empty) {
        field_76637_e = world; field_76635_g = cx; field_76647_h = cz; this.empty = empty;
    }

    /** isEmpty */
    public boolean func_76621_g() { return empty; }
}
