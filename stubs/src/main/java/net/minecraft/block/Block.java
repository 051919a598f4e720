// Stand-in for Minecraft 1.7.10 (net.minecraft.block.Block): a block type with material, hardness, bounds, harvest
// tool and registry name; the activate/click hooks are what PlayerControllerMP calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.util.StatCollector;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.ForgeHooks;

public class Block {
    /** blockRegistry */
    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced();

    protected final Material material;
    protected float hardness;
    protected String harvestTool;
    protected int harvestLevel = -1;
    protected String unlocalizedName = "tile.null";
    protected boolean opaque, collides;
    /** the bounds inside the cell (vanilla keeps them on the shared block and updates them per state) */
    public double minX, minY, minZ, maxX = 1, maxY = 1, maxZ = 1;

    public Block(Material material) {
        this.material = material;
        opaque = material.func_76218_k();
        collides = material.func_76230_c();
    }

    // ---- host: building a block type ----
    public Block hardness(float h) { hardness = h; return this; }
    public Block tool(String tool, int level) { harvestTool = tool; harvestLevel = level; return this; }
    public Block name(String unlocalized) { unlocalizedName = "tile." + unlocalized; return this; }
    public Block bounds(double x0, double y0, double z0, double x1, double y1, double z1) {
        minX = x0; minY = y0; minZ = z0; maxX = x1; maxY = y1; maxZ = z1;
        opaque &= x0 == 0 && y0 == 0 && z0 == 0 && x1 == 1 && y1 == 1 && z1 == 1;
        return this;
    }
    public Block opaque(boolean o) { opaque = o; return this; }
    public Block collides(boolean c) { collides = c; return this; }
    /** registers under a name ("minecraft:" when none given) */
    public Block register(String name) { field_149771_c.register(name, this); return this; }

    /** getMaterial */
    public Material func_149688_o() { return material; }

    /** getBlockHardness; -1 = unbreakable */
    public float func_149712_f(World world, int x, int y, int z) { return hardness; }

    /** getPlayerRelativeBlockHardness: mining progress per tick */
    public float func_149737_a(EntityPlayer player, World world, int x, int y, int z) {
        float h = func_149712_f(world, x, y, z);
        if (h < 0.0F) return 0.0F;
        if (h == 0.0F) return 1.0F;
        int meta = world.func_72805_g(x, y, z);
        ItemStack held = player.func_70694_bm();
        // Only the tool's dig speed counts here, while vanilla's break speed also applies
        // Efficiency, Haste and Mining Fatigue.
        float speed = held == null ? 1.0F : held.func_77973_b().getDigSpeed(held, this, meta);
        if (player.func_70090_H()) speed /= 5.0F;
        if (!player.field_70122_E) speed /= 5.0F;
        boolean harvest = material.func_76229_l() || getHarvestTool(meta) == null
                || ForgeHooks.canToolHarvestBlock(this, meta, held);
        return speed / h / (harvest ? 30.0F : 100.0F);
    }

    /** setBlockBoundsBasedOnState: blocks whose shape follows metadata update their bounds here */
    public void func_149719_a(IBlockAccess access, int x, int y, int z) {}

    /** getSelectedBoundingBoxFromPool */
    public AxisAlignedBB func_149633_g(World world, int x, int y, int z) {
        return AxisAlignedBB.func_72330_a(x + minX, y + minY, z + minZ, x + maxX, y + maxY, z + maxZ);
    }

    /** getCollisionBoundingBoxFromPool; null when nothing collides */
    public AxisAlignedBB func_149668_a(World world, int x, int y, int z) {
        if (!collides) return null;
        func_149719_a(world, x, y, z);
        return func_149633_g(world, x, y, z);
    }

    /** the ray trace hits this block (canCollideCheck): all but air, fire and liquids */
    public boolean canBeHit(int meta) { return material != Material.field_151579_a && material != Material.field_151581_o && !material.func_76224_d(); }

    /** getBlocksMovement: true = can be walked through */
    public boolean func_149655_b(IBlockAccess access, int x, int y, int z) { return !material.func_76230_c(); }

    /** isOpaqueCube */
    public boolean func_149662_c() { return opaque; }

    /** isNormalCube */
    public boolean func_149721_r() { return opaque && material.func_76218_k(); }

    public boolean isNormalCube(IBlockAccess access, int x, int y, int z) { return func_149721_r(); }

    public boolean isAir(IBlockAccess access, int x, int y, int z) { return material == Material.field_151579_a; }

    public boolean isReplaceable(IBlockAccess access, int x, int y, int z) { return material.func_76222_j(); }

    public String getHarvestTool(int meta) { return harvestTool; }

    public int getHarvestLevel(int meta) { return harvestLevel; }

    /**
     * Always false unless a subclass overrides it, while Forge answers from isBlockContainer, so a
     * real BlockContainer reports true.
     */
    public boolean hasTileEntity(int meta) { return false; }

    /** getUnlocalizedName */
    public String func_149739_a() { return unlocalizedName; }

    /** getLocalizedName */
    public String func_149732_F() { return StatCollector.func_74838_a(unlocalizedName + ".name"); }

    /** light opacity for the height map: 0 lets the sky through */
    public int lightOpacity() { return opaque ? 255 : material == Material.field_151579_a || !material.func_76230_c() && !material.func_76224_d() ? 0 : 3; }

    /** onBlockActivated (right click); true = the click was used */
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) { return false; }

    /** onBlockClicked (left click starts breaking) */
    public void func_149699_a(World world, int x, int y, int z, EntityPlayer player) {}

    @Override public String toString() {
        String name = field_149771_c.func_148750_c(this);
        return name != null ? name : getClass().getSimpleName();
    }
}
