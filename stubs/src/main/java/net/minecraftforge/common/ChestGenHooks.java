// Stand-in for Forge 1.7.10 (net.minecraftforge.common.ChestGenHooks): loot tables by category, filled by a host.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.util.WeightedRandomChestContent;

public class ChestGenHooks {
    private static final Map<String, List<WeightedRandomChestContent>> TABLES = new HashMap<>();

    public static void addItem(String category, WeightedRandomChestContent item) {
        TABLES.computeIfAbsent(category, k -> new ArrayList<>()).add(item);
    }

    public static WeightedRandomChestContent[] getItems(String category, Random rnd) {
        return TABLES.getOrDefault(category, new ArrayList<>()).toArray(new WeightedRandomChestContent[0]);
    }
}
