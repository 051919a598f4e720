// Stand-in for Forge 1.7.10 (net.minecraftforge.common.ChestGenHooks): loot tables by category; this host registers
// none, so every category is empty.
package net.minecraftforge.common;

import java.util.Random;
import net.minecraft.util.WeightedRandomChestContent;

public class ChestGenHooks {
    public static WeightedRandomChestContent[] getItems(String category, Random rnd) {
        // Always empty here; Forge gives the loot registered for the category.
        return new WeightedRandomChestContent[0];
    }
}
