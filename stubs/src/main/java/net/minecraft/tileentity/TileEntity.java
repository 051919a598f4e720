// Stand-in for Minecraft 1.7.10 (net.minecraft.tileentity.TileEntity): data at a block position; the code also uses a
// bare one as a coordinate holder.
package net.minecraft.tileentity;

public class TileEntity {
    public int field_145851_c, field_145848_d, field_145849_e;
    private boolean invalid;

    public TileEntity() {}

    /** isInvalid: removed from its world */
    public boolean func_145837_r() { return invalid; }

    public void invalidate() { invalid = true; }
}
