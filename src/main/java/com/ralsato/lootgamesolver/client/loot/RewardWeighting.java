/*
 * Estimates the chance that a weighted loot table yields an item matching a stack.
 */
package com.ralsato.lootgamesolver.client.loot;

import net.minecraft.item.ItemStack;
import net.minecraft.util.WeightedRandomChestContent;

public final class RewardWeighting {
    private RewardWeighting() {
    }

    /**
     * Returns matching weight over total weight, e.g. weights 10, 30, 60 with 30 matching give
     * 0.3. Null or non-positive entries add nothing. A template damage of 32767 matches any
     * damage. Null input, zero total or no match give NaN. Sums are kept as long.
     */
    public static double probability(ItemStack stack, WeightedRandomChestContent[] loot) {
        if (stack == null || loot == null) {
            return Double.NaN;
        }
        long total = 0L;
        long matching = 0L;
        for (WeightedRandomChestContent entry : loot) {
            if (entry == null || entry.field_76292_a <= 0) {
                continue;
            }
            total += entry.field_76292_a;
            ItemStack template = entry.field_76297_b;
            if (template == null || template.func_77973_b() != stack.func_77973_b()) {
                continue;
            }
            if (template.func_77960_j() == 32767 || template.func_77960_j() == stack.func_77960_j()) {
                matching += entry.field_76292_a;
            }
        }
        return total == 0L || matching == 0L ? Double.NaN : matching / (double) total;
    }

}
