/*
 * Classifies fluids and blocks as oil by fluid name. Each block's answer is cached in an identity
 * map, so the fluid registry is consulted once per block, and blocks without a registered fluid
 * are cached as not oil.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;

public final class OilAvoidance {
    private static final Map<Block, Boolean> OIL_BLOCKS = new IdentityHashMap<>();

    private OilAvoidance() {}

    public static boolean isOil(String fluid) {
        if (fluid == null) return false;
        // Lower-cases the name and strips every non-alphanumeric character. For example,
        // "Crude_Oil" becomes "crudeoil" and matches, while "soil" is rejected by the endsWith
        // check.
        String key = fluid.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        return key.startsWith("oil") || key.endsWith("oil") && !key.endsWith("soil")
                || key.contains("crudeoil");
    }

    public static boolean isOilBlock(Block block) {
        Boolean cached = OIL_BLOCKS.get(block);
        if (cached != null) return cached;
        Fluid fluid = FluidRegistry.lookupFluidForBlock(block);
        boolean result = fluid != null && isOil(fluid.getName());
        OIL_BLOCKS.put(block, result);
        return result;
    }
}
