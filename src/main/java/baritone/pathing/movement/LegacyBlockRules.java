/*
 * Classifies single block states for the movement rules, reading only the block, its material and
 * its metadata, never the surrounding world. avoidWalkingInto builds on isTerrainHazard and adds
 * liquid-like materials and a few fixed blocks. isTerrainHazard tries fixed blocks first, then
 * exact class-name rules that depend on metadata, and only then a substring test on the block's
 * class and registry name. The HAZARDS map holds that last result per block, so it is shared
 * across threads.
 */
package baritone.pathing.movement;

import baritone.api.utils.BlockState;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFire;
import net.minecraft.block.BlockSlab;
import net.minecraft.block.material.Material;
import net.minecraft.init.Blocks;

public final class LegacyBlockRules {
    // Per-block cache of the name-based hazard check
    private static final ConcurrentMap<Block, Boolean> HAZARDS = new ConcurrentHashMap<>();

    private LegacyBlockRules() {}

    public static boolean isWater(BlockState state) {
        return state.getBlock().func_149688_o() == Material.field_151586_h;
    }

    public static boolean possiblyFlowing(BlockState state) {
        Material material = state.getBlock().func_149688_o();
        // Only the two materials count. Metadata 0 of either returns false, and any nonzero
        // metadata returns true, with no look at neighbours.
        return (material == Material.field_151586_h || material == Material.field_151587_i) && state.getMetadata() != 0;
    }

    public static boolean avoidWalkingInto(BlockState state) {
        Block block = state.getBlock();
        // Any block whose material reports func_76224_d() true is avoided here, whatever its
        // hazard status.
        return isTerrainHazard(state) || block.func_149688_o().func_76224_d() || block == Blocks.field_150434_aF || block instanceof BlockFire
                || block == Blocks.field_150384_bq || block == Blocks.field_150321_G;
    }

    public static boolean isTerrainHazard(BlockState state) {
        Block block = state.getBlock();
        // Blocks.field_150350_a returns before any class-name work, so it is never placed in the
        // cache.
        if (block == Blocks.field_150350_a) {
            return false;
        }
        if (block == Blocks.field_150434_aF || block instanceof BlockFire) {
            return true;
        }
        String type = block.getClass().getName();
        int metadata = state.getMetadata();
        // The metadata rules run before the cache because the cache key ignores metadata. For
        // example, a BlockMud with metadata 0 returns true and one with metadata 2 returns false,
        // and neither result is cached.
        Boolean specific = metadataHazard(type, metadata);
        if (specific != null) {
            return specific;
        }
        // The key is the class name, a space, then the registry name, lowercased with Locale.ROOT
        // so the substring test does not depend on the default locale. The value is computed once
        // per block, and every metadata of that block then shares it.
        return HAZARDS.computeIfAbsent(block, b -> hazardName((b.getClass().getName() + " " + Block.field_149771_c.func_148750_c(b)).toLowerCase(Locale.ROOT)));
    }

    // Returns null when the block type has no metadata-specific rule
    static Boolean metadataHazard(String type, int metadata) {
        // Only exact class names match, so subclasses of these types fall through to the name
        // check.
        if ("biomesoplenty.common.blocks.BlockMud".equals(type)) {
            return metadata == 0 || metadata == 1;
        }
        if ("biomesoplenty.common.blocks.BlockBOPPlant".equals(type)) {
            return metadata == 5 || metadata == 12;
        }
        if ("biomesoplenty.common.blocks.BlockBOPFlower".equals(type)) {
            return metadata == 2;
        }
        if ("biomesoplenty.common.blocks.BlockBOPFoliage".equals(type)) {
            return metadata == 7;
        }
        return null;
    }

    static boolean hazardName(String name) {
        // Any listed fragment anywhere in the combined lowercase string is enough. A fragment in
        // the class name alone therefore flags every block of that class.
        return name.contains("quicksand") || name.contains("berrybush") || name.contains("thorn")
                || name.contains("bramble") || name.contains("spike") || name.contains("beartrap")
                || name.contains("punji") || name.contains("witherrose") || name.contains("saguaroblock")
                || name.contains("heatsand") || name.contains("blocktfhedge") || name.contains("blocktfknightmetal")
                || name.contains("blocktaintfibres") || name.contains("blockfluxgas") || name.contains("blockfluxgoo")
                || name.contains("blockfluiddeath") || name.contains("blockpoisonfluid") || name.contains("blockwitchcactus")
                || name.contains("blocklaserbeam");
    }

    /**
     * Requires a BlockSlab whose func_149662_c() is false. Metadata 1 gives true, while metadata 9
     * has bit 8 set and gives false.
     */
    public static boolean isBottomSlab(BlockState state) {
        Block block = state.getBlock();
        // Metadata bit 8 marks a top slab
        return block instanceof BlockSlab && !block.func_149662_c() && (state.getMetadata() & 8) == 0;
    }
}
