/*
 * Answers per-cell walking questions by reading block boundary boxes and materials straight from
 * the world. The tests build on one another. safe uses walkSurfaceY and passable, solidCheckpoint
 * adds conditions on the support block to safe, and dryShore adds a liquid-free 3x3 to
 * solidCheckpoint. Contact hazards are delegated to ContactHazards, and quicksand has its own
 * per-block name cache.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBush;
import net.minecraft.block.BlockFalling;
import net.minecraft.block.BlockFire;
import net.minecraft.block.material.Material;
import net.minecraft.init.Blocks;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

/**
 * World rules for where the player may stand and walk. A feet cell (x, y, z) is the block the
 * feet are in: the player stands on the block below, or on a part-height block (slab, snow,
 * chest) in the cell itself. Unloaded cells fail every test.
 */
public final class ExplorerTerrain {
    private ExplorerTerrain() {}

    /**
     * Caches the name test in isQuicksand per block. The metadata-dependent mud class is handled
     * before the cache and is never stored in it.
     */
    private static final Map<Block, Boolean> QUICKSAND = new IdentityHashMap<>();

    /** A safe feet position: firm footing or the water surface, room for the body, no hazard (quicksand too) in reach. */
    public static boolean safe(World w, int x, int y, int z) {
        // Both y - 1 and y + 2 must pass the func_72899_e check before any block in the column is
        // read.
        if (!w.func_72899_e(x, y - 1, z) || !w.func_72899_e(x, y + 2, z)) return false;
        double floor = walkSurfaceY(w, x, y, z);
        // Without footing only the water surface is a node: water below, the head out of it.
        boolean swim = floor < 0 && w.func_147439_a(x, y - 1, z).func_149688_o() == Material.field_151586_h
                && passable(w, x, y, z) && !w.func_147439_a(x, y + 1, z).func_149688_o().func_76224_d();
        // floor is -1 when walkSurfaceY finds no footing, so this rejects a cell that has neither
        // footing nor the swim condition.
        if (floor < 0 && !swim) return false;
        // A part-height block in the cell lifts the body into y + 2 once it is over 0.2 high.
        if (!passable(w, x, y + 1, z) || floor > y + 0.2 && !passable(w, x, y + 2, z)) return false;
        for (int by = y - 1; by <= y + 1; by++) {
            Block block = w.func_147439_a(x, by, z);
            // Checks the block below, the feet cell and the head cell. Any of these rejects the
            // cell: a ContactHazards match at any of the three, a liquid other than
            // Material.field_151586_h at the feet or head, or Material.field_151587_i anywhere.
            if (ContactHazards.dangerous(block, w.func_72805_g(x, by, z))
                    || by >= y && block.func_149688_o().func_76224_d() && block.func_149688_o() != Material.field_151586_h
                    || block.func_149688_o() == Material.field_151587_i) return false;
        }
        // No fire, cactus or lava beside the feet or head.
        for (int[] side : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
            for (int by = y; by <= y + 1; by++) {
                // Only the four edge neighbours at feet and head height are read; diagonal cells
                // and the cells below the neighbours are not checked.
                Block block = w.func_147439_a(x + side[0], by, z + side[1]);
                if (block instanceof BlockFire || block == Blocks.field_150434_aF || block.func_149688_o() == Material.field_151587_i)
                    return false;
            }
        return true;
    }

    /** The body can occupy the cell: no collision box, and no fire, cactus, web or lava. Water counts as passable. */
    public static boolean passable(World w, int x, int y, int z) {
        if (!w.func_72899_e(x, y, z)) return false;
        Block block = w.func_147439_a(x, y, z);
        // A null result from func_149668_a means there is no box to collide with. Fire,
        // Blocks.field_150434_aF, Blocks.field_150321_G and Material.field_151587_i are rejected
        // even when they have no box.
        return block.func_149668_a(w, x, y, z) == null && !(block instanceof BlockFire) && block != Blocks.field_150434_aF
                && block != Blocks.field_150321_G && block.func_149688_o() != Material.field_151587_i;
    }

    /** A reliable stopping point: safe, on a full solid block that does not fall, with dry feet and head. */
    public static boolean solidCheckpoint(World w, int x, int y, int z) {
        if (!safe(w, x, y, z)) return false;
        Block support = w.func_147439_a(x, y - 1, z);
        // The support must pass func_149721_r and must not be a BlockFalling, and neither the feet
        // nor the head cell may hold liquid material.
        return support.func_149721_r() && !(support instanceof BlockFalling)
                && !w.func_147439_a(x, y, z).func_149688_o().func_76224_d()
                && !w.func_147439_a(x, y + 1, z).func_149688_o().func_76224_d();
    }

    /** A dry place to start a tunnel: a solid checkpoint with no liquid in the 3x3 around it from y - 1 to y + 1. */
    public static boolean dryShore(World w, int x, int y, int z) {
        if (!solidCheckpoint(w, x, y, z)) return false;
        // Checks 27 cells, the 3x3 at y - 1, y and y + 1. A cell failing the func_72899_e check
        // rejects the shore just as liquid does.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) for (int by = y - 1; by <= y + 1; by++)
            if (!w.func_72899_e(x + dx, by, z + dz) || w.func_147439_a(x + dx, by, z + dz).func_149688_o().func_76224_d()) return false;
        return true;
    }

    /** Plants, vines, leaves and snow layers, which are cleared by hand. */
    public static boolean isFoliage(Block block) {
        Material material = block.func_149688_o();
        // Any BlockBush subclass, any block of the three listed materials, or
        // Blocks.field_150431_aC itself.
        return block instanceof BlockBush || material == Material.field_151585_k || material == Material.field_151582_l
                || material == Material.field_151584_j || block == Blocks.field_150431_aC;
    }

    public static boolean isDungeonWall(World w, int x, int y, int z) {
        String type = w.func_147439_a(x, y, z).getClass().getName();
        // The class name must match exactly, so subclasses of these two types return false.
        return type.equals("eu.usrv.legacylootgames.blocks.DungeonBrick") || type.equals("eu.usrv.legacylootgames.blocks.DungeonLightSource");
    }

    public static boolean isQuicksand(World w, int x, int y, int z) {
        if (!w.func_72899_e(x, y, z)) return false;
        Block block = w.func_147439_a(x, y, z);
        // For this class only metadata 1 counts, and the result is not cached because it depends
        // on metadata. ContactHazards.dangerous also treats metadata 0 of the same class as a
        // hazard.
        if (block.getClass().getName().equals("biomesoplenty.common.blocks.BlockMud")) return w.func_72805_g(x, y, z) == 1;
        // Blocks.field_150350_a is excluded before the cache, so it is never stored. Every other
        // block stores whether its class or registry name contains "quicksand".
        return block != Blocks.field_150350_a && QUICKSAND.computeIfAbsent(block, b -> ContactHazards.name(b).contains("quicksand"));
    }

    /** Pure geometry: a full-height top below (board and tile blocks too) and two open, dry cells. */
    public static boolean puzzleCenterStandable(World w, int x, int y, int z) {
        if (!w.func_72899_e(x, y - 1, z) || !w.func_72899_e(x, y + 1, z)) return false;
        AxisAlignedBB below = w.func_147439_a(x, y - 1, z).func_149668_a(w, x, y - 1, z);
        // The box below must reach within 0.01 of y. A box topping at y - 0.5 fails, while one
        // topping at y or higher passes.
        if (below == null || below.field_72337_e < y - 0.01) return false;
        for (int by = y; by <= y + 1; by++) {
            Block block = w.func_147439_a(x, by, z);
            // Any boundary box or liquid at feet or head height rejects the cell, including
            // part-height blocks that safe would accept.
            if (block.func_149668_a(w, x, by, z) != null || block.func_149688_o().func_76224_d()) return false;
        }
        return true;
    }

    /**
     * The height the feet rest on in the cell: the top of a part-height block in it, else the top
     * of the block below when that lies at y; -1 for none (air or water below, a fence, unloaded).
     */
    public static double walkSurfaceY(World w, int x, int y, int z) {
        if (!w.func_72899_e(x, y, z) || !w.func_72899_e(x, y - 1, z)) return -1;
        AxisAlignedBB inCell = w.func_147439_a(x, y, z).func_149668_a(w, x, y, z);
        // A flat box (the thinnest snow layer) leaves the block below as the surface.
        if (inCell != null && inCell.field_72337_e > y + 0.01) return inCell.field_72337_e < y + 0.99 ? inCell.field_72337_e : -1;
        AxisAlignedBB below = w.func_147439_a(x, y - 1, z).func_149668_a(w, x, y - 1, z);
        // A box below topping exactly at y returns y. A box topping at y + 0.5 is more than 0.01
        // away and returns -1.
        return below != null && Math.abs(below.field_72337_e - y) <= 0.01 ? y : -1;
    }
}
