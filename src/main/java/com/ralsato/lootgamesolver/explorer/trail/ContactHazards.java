/*
 * Decides whether a block hurts on contact. A few fixed cases come first: null,
 * Blocks.field_150350_a, Blocks.field_150434_aF and fire. Four block classes, matched by exact
 * class name, are then judged by metadata. Every other block is tested for name fragments in its
 * class and registry name, and that answer is cached per block instance, so each block's name is
 * built only once.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFire;
import net.minecraft.init.Blocks;

/** Blocks that hurt on contact or must not be walked into or exposed; liquids are checked by the callers. */
public final class ContactHazards {
    private static final String[] NAMES = {"quicksand", "berrybush", "thorn", "bramble", "spike", "beartrap",
            "punji", "witherrose", "saguaroblock", "heatsand", "blocktfhedge", "blocktfknightmetal",
            "blocktaintfibres", "blockfluxgas", "blockfluxgoo", "blockfluiddeath", "blockpoisonfluid",
            "blockwitchcactus", "blocklaserbeam"};
    /**
     * Keyed by block identity; once a block's answer is stored it is never recomputed.
     */
    private static final Map<Block, Boolean> BY_NAME = new IdentityHashMap<>();

    private ContactHazards() {}

    public static boolean dangerous(Block block, int metadata) {
        // Blocks.field_150350_a returns before any lookup, so it never enters the cache.
        if (block == null || block == Blocks.field_150350_a) return false;
        if (block == Blocks.field_150434_aF || block instanceof BlockFire) return true;
        // These types are a hazard in some metadata values only, so they are never cached.
        switch (block.getClass().getName()) {
            case "biomesoplenty.common.blocks.BlockMud": return metadata == 0 || metadata == 1;
            case "biomesoplenty.common.blocks.BlockBOPPlant": return metadata == 5 || metadata == 12;
            case "biomesoplenty.common.blocks.BlockBOPFlower": return metadata == 2;
            case "biomesoplenty.common.blocks.BlockBOPFoliage": return metadata == 7;
            // Any class not listed above falls through to the name test, which runs once per block
            // and is cached after that.
            default: return BY_NAME.computeIfAbsent(block, ContactHazards::hazardName);
        }
    }

    private static boolean hazardName(Block block) {
        String name = name(block);
        // This is a plain substring match, so a fragment anywhere inside a longer class or
        // registry name still counts as a hazard.
        for (String fragment : NAMES) if (name.contains(fragment)) return true;
        return false;
    }

    /** Class and registry name, lower case. */
    static String name(Block block) {
        // Joining the two names lets one fragment list match either the class or the registry
        // name; ContactHazards and ExplorerTerrain.isQuicksand both build names this way.
        return (block.getClass().getName() + " " + Block.field_149771_c.func_148750_c(block)).toLowerCase(Locale.ROOT);
    }
}
