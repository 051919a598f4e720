// Stand-in for Minecraft 1.7.10 (net.minecraft.item.ItemStack): an item, a count, a damage value and an NBT tag.
package net.minecraft.item;

import java.util.Objects;
import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    /** stackSize */
    public int field_77994_a;
    private final Item item;
    private int damage;
    /** stackTagCompound */
    public NBTTagCompound field_77990_d;

    public ItemStack(Item item, int size, int damage) { this.item = item; field_77994_a = size; this.damage = damage; }

    public ItemStack(Block block, int size, int damage) { this(Item.func_150898_a(block), size, damage); }

    /** getItem */
    public Item func_77973_b() { return item; }

    /** getItemDamage */
    public int func_77960_j() { return damage; }

    /** getMaxDamage */
    public int func_77958_k() { return item.maxDamage; }

    /** getMaxStackSize */
    public int func_77976_d() { return item.maxStackSize; }

    /** isItemStackDamageable */
    public boolean func_77984_f() { return item.maxDamage > 0; }

    /** getItemUseAction */
    public EnumAction func_77975_n() { return item.func_77661_b(this); }

    /** getUnlocalizedName */
    public String func_77977_a() { return item.func_77667_c(this); }

    /** hasTagCompound */
    public boolean func_77942_o() { return field_77990_d != null; }

    /** hasDisplayName: a display.Name in the tag */
    public boolean func_82837_s() {
        return field_77990_d != null && field_77990_d.func_74775_l("display").func_150297_b("Name", 8);
    }

    /** copy: an independent stack (tag included) */
    public ItemStack func_77946_l() {
        ItemStack c = new ItemStack(item, field_77994_a, damage);
        if (field_77990_d != null) c.field_77990_d = (NBTTagCompound) field_77990_d.func_74737_b();
        return c;
    }

    /** splitStack: takes n items off into a new stack */
    public ItemStack func_77979_a(int n) {
        ItemStack part = func_77946_l();
        part.field_77994_a = n;
        field_77994_a -= n;
        return part;
    }

    /** isItemEqual: same item and damage */
    public boolean func_77969_a(ItemStack o) { return o != null && item == o.item && damage == o.damage; }

    /** areItemStackTagsEqual */
    public static boolean func_77970_a(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        return Objects.equals(a.field_77990_d, b.field_77990_d);
    }

    /** areItemStacksEqual: item, damage, size and tag */
    public static boolean func_77989_b(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        return a.field_77994_a == b.field_77994_a && a.func_77969_a(b) && func_77970_a(a, b);
    }

    /**
     * Minecraft prints the item's unlocalized name here; this stub prints the registry name, or
     * the class name when the item is unregistered.
     */
    @Override public String toString() { return field_77994_a + "x" + item + "@" + damage; }
}
