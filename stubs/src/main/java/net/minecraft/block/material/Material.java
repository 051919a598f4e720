// Stand-in for Minecraft 1.7.10 (net.minecraft.block.material.Material): block materials as distinct instances with
// the properties the code asks (solid, liquid, blocks movement, replaceable, opaque, tool needed).
package net.minecraft.block.material;

/**
 * Only a subset of vanilla's materials exists, each with fixed flag bits.
 */
public class Material {
    private static final int SOLID = 1, LIQUID = 2, MOVE = 4, REPLACE = 8, OPAQUE = 16, TOOL = 32;

    public static final Material field_151579_a = new Material("air", REPLACE);
    public static final Material field_151578_c = new Material("ground", SOLID | MOVE | OPAQUE);
    public static final Material field_151575_d = new Material("wood", SOLID | MOVE | OPAQUE);
    public static final Material field_151576_e = new Material("rock", SOLID | MOVE | OPAQUE | TOOL);
    public static final Material field_151573_f = new Material("iron", SOLID | MOVE | OPAQUE | TOOL);
    public static final Material field_151586_h = new Material("water", LIQUID | REPLACE);
    public static final Material field_151587_i = new Material("lava", LIQUID | REPLACE);
    public static final Material field_151584_j = new Material("leaves", SOLID | MOVE);
    public static final Material field_151585_k = new Material("plants", 0);
    public static final Material field_151582_l = new Material("vine", REPLACE);
    public static final Material field_151580_n = new Material("cloth", SOLID | MOVE | OPAQUE);
    public static final Material field_151581_o = new Material("fire", REPLACE);
    public static final Material field_151595_p = new Material("sand", SOLID | MOVE | OPAQUE);
    public static final Material field_151594_q = new Material("circuits", 0);
    public static final Material field_151593_r = new Material("carpet", 0);
    public static final Material field_151592_s = new Material("glass", SOLID | MOVE);
    public static final Material field_151588_w = new Material("ice", SOLID | MOVE);
    public static final Material field_151598_x = new Material("packedIce", SOLID | MOVE | OPAQUE);
    public static final Material field_151597_y = new Material("snow", REPLACE | TOOL);
    public static final Material field_151596_z = new Material("craftedSnow", SOLID | MOVE | OPAQUE | TOOL);
    public static final Material field_151570_A = new Material("cactus", SOLID | MOVE);
    public static final Material field_151567_E = new Material("portal", 0);
    public static final Material field_151569_G = new Material("web", SOLID | TOOL);

    private final String name;
    private final int flags;

    /**
     * Vanilla's constructor takes a MapColor and sets properties by chained setters; here a name
     * and the flag bits above set them.
     */
    public Material(String name, int flags) { this.name = name; this.flags = flags; }

    /** isSolid */
    public boolean func_76220_a() { return (flags & SOLID) != 0; }

    /** isLiquid */
    public boolean func_76224_d() { return (flags & LIQUID) != 0; }

    /** blocksMovement */
    public boolean func_76230_c() { return (flags & MOVE) != 0; }

    /** isReplaceable */
    public boolean func_76222_j() { return (flags & REPLACE) != 0; }

    /** isOpaque */
    public boolean func_76218_k() { return (flags & OPAQUE) != 0; }

    /** isToolNotRequired */
    public boolean func_76229_l() { return (flags & TOOL) == 0; }

    @Override public String toString() { return name; }
}
