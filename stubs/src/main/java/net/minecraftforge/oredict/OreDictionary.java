// Stand-in for Forge 1.7.10 (net.minecraftforge.oredict.OreDictionary): ore names of items, registered by a host.
package net.minecraftforge.oredict;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.item.ItemStack;

public class OreDictionary {
    /** any damage value */
    public static final int WILDCARD_VALUE = 32767;
    private static final List<String> NAMES = new ArrayList<>();
    private static final List<Object[]> ENTRIES = new ArrayList<>();

    /** host: the stack (damage WILDCARD_VALUE = any) is this ore */
    public static void registerOre(String name, ItemStack stack) {
        if (!NAMES.contains(name)) NAMES.add(name);
        ENTRIES.add(new Object[] {NAMES.indexOf(name), stack});
    }

    public static int[] getOreIDs(ItemStack stack) {
        return ENTRIES.stream().filter(e -> {
            ItemStack s = (ItemStack) e[1];
            return s.func_77973_b() == stack.func_77973_b() && (s.func_77960_j() == WILDCARD_VALUE || s.func_77960_j() == stack.func_77960_j());
        }).mapToInt(e -> (Integer) e[0]).distinct().toArray();
    }

    public static String getOreName(int id) { return id >= 0 && id < NAMES.size() ? NAMES.get(id) : "Unknown"; }
}
