// Stand-in for Minecraft 1.7.10 (net.minecraft.util.WeightedRandom): only the weighted entry type.
package net.minecraft.util;

public class WeightedRandom {
    public static class Item {
        /** itemWeight */
        public int field_76292_a;
    }
}
