// Stand-in for Minecraft 1.7.10 (net.minecraft.world.WorldProvider): the dimension of a world.
package net.minecraft.world;

public class WorldProvider {
    /** dimensionId */
    public int field_76574_g;

    /** Forge: the save sub-folder, null for the overworld */
    public String getSaveFolder() { return field_76574_g == 0 ? null : "DIM" + field_76574_g; }
}
