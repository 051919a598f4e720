// Stand-in for Forge 1.7.10 (net.minecraftforge.oredict.OreDictionary): ore names of items; this host registers
// none, so no stack has an ore name.
package net.minecraftforge.oredict;

import net.minecraft.item.ItemStack;

public class OreDictionary {
    /**
     * Always empty here, whatever the stack; Forge returns the ore ids registered for the stack's
     * item.
     */
    public static int[] getOreIDs(ItemStack stack) { return new int[0]; }

    public static String getOreName(int id) { return "Unknown"; }
}
