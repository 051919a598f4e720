// Stand-in for Minecraft 1.7.10 (net.minecraft.util.FoodStats): the hunger bar.
package net.minecraft.util;

public class FoodStats {
    public int foodLevel = 20;

    /** getFoodLevel */
    public int func_75116_a() { return foodLevel; }
}
