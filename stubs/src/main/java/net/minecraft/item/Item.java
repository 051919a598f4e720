// Stand-in for Minecraft 1.7.10 (net.minecraft.item.Item): an item type with stack size, durability, name and its
// registry name; tools answer dig speed and harvest level.
package net.minecraft.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.util.RegistryNamespaced;

public class Item {
    /** itemRegistry */
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();
    private static final Map<Block, Item> BLOCK_ITEMS = new IdentityHashMap<>();

    protected int maxStackSize = 64, maxDamage;
    protected String unlocalizedName = "item.null";

    public Item() {}

    // ---- host: building an item type ----
    public Item stack(int max) { maxStackSize = max; return this; }
    public Item damage(int max) { maxDamage = max; maxStackSize = 1; return this; }
    /** registers under a name ("minecraft:" when none given) */
    public Item register(String name) { field_150901_e.register(name, this); return this; }

    /** getItemFromBlock: the block's ItemBlock, made and registered under the block's name on first use */
    public static Item func_150898_a(Block block) {
        // Minecraft looks the item up by the block's registry name and gives null when none is
        // registered; this stub makes and registers an ItemBlock instead.
        return BLOCK_ITEMS.computeIfAbsent(block, b -> {
            ItemBlock item = new ItemBlock(b);
            String name = Block.field_149771_c.func_148750_c(b);
            if (name != null) item.register(name);
            return item;
        });
    }

    /** getUnlocalizedName(stack) */
    public String func_77667_c(ItemStack stack) { return unlocalizedName; }

    /** Forge: mining speed of this stack on the block */
    public float getDigSpeed(ItemStack stack, Block block, int meta) { return 1.0F; }

    /** Forge: harvest level for a tool class, -1 = not that tool */
    public int getHarvestLevel(ItemStack stack, String toolClass) { return -1; }

    /** getItemUseAction */
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.none; }

    /** onItemRightClick: what using the item in the air does (nothing here; e.g. a bag opens its window) */
    public ItemStack func_77659_a(ItemStack stack, net.minecraft.world.World world, net.minecraft.entity.player.EntityPlayer player) { return stack; }

    @Override public String toString() {
        String name = field_150901_e.func_148750_c(this);
        return name != null ? name : getClass().getSimpleName();
    }
}
