/*
 * Decides which blocks an automatic path may dig through and prices a single dig step. It rejects
 * steps near quicksand, liquids, falling blocks, contact hazards, fire, cactus or portals.
 * excavationCost calls excavatable for the ceiling above the current position and for each solid
 * block in the target column, so both the protected supports and the harvest cache shape its
 * answer. Supports must be registered with protectSupport before planning if they are to be kept;
 * clearSupports and clearToolCache drop that shared state.
 */
package com.ralsato.lootgamesolver.explorer.excavation;

import com.ralsato.lootgamesolver.client.DigToolSelector;
import com.ralsato.lootgamesolver.explorer.trail.ContactHazards;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFalling;
import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;

/**
 * Excavation policy and clearance planning for Explorer.
 */
public final class ExcavationTerrain {
    /**
     * Packed coordinates, built with ExplorerGeometry.supportKey, that excavatable always refuses,
     * so blocks registered through protectSupport stay in place.
     */
    private final Set<Long> returnSupports = new HashSet<Long>();
    /**
     * Harvest answers keyed by block class name plus ":" plus metadata; an entry is reused until
     * clearToolCache runs.
     */
    private final Map<String, Boolean> structureTools = new HashMap<String, Boolean>();

    public void clearSupports() {
        returnSupports.clear();
    }

    public void clearToolCache() {
        structureTools.clear();
    }

    public void protectSupport(long key) {
        returnSupports.add(key);
    }

    /**
     * Refuses unloaded positions, blocks with a tile entity and protected supports before looking
     * at the block itself. The two loot-game structure blocks need hardness in 0..10 and a
     * harvestable tool. Every other block needs hardness in 0..10 and a non-liquid material, and
     * must not be fire, cactus or a portal. Negative hardness fails both branches.
     */
    public boolean excavatable(World w, int x, int y, int z) {
        if (!w.func_72899_e(x, y, z) || w.func_147438_o(x, y, z) != null
                || returnSupports.contains(ExplorerGeometry.supportKey(x, y, z))) {
            return false;
        }
        final Block b = w.func_147439_a(x, y, z);
        final float h = b.func_149712_f(w, x, y, z);
        final Material m = b.func_149688_o();
        // Compared by fully qualified class name, so no compile-time reference to those classes is
        // needed.
        final boolean lootBlock = b.getClass().getName().equals("eu.usrv.legacylootgames.blocks.DungeonBrick")
                || b.getClass().getName().equals("eu.usrv.legacylootgames.blocks.DungeonLightSource");
        if (lootBlock) {
            if (h < 0 || h > 10) return false;
            final String key = b.getClass().getName() + ":" + w.func_72805_g(x, y, z);
            Boolean ok = structureTools.get(key);
            if (ok == null) {
                // Harvestability is cached per block class and metadata.
                ok = DigToolSelector.canHarvest(Minecraft.func_71410_x(), b, w.func_72805_g(x, y, z));
                structureTools.put(key, ok);
            }
            return ok;
        }
        return h >= 0 && h <= 10 && !m.func_76224_d()
                && b != Blocks.field_150480_ab && b != Blocks.field_150434_aF
                && b != Blocks.field_150427_aO;
    }

    /**
     * Returns the cost of digging a step from (x, y, z) to (nx, ny, nz),
     * or -1 when the step cannot be excavated safely.
     */
    public int excavationCost(World w, int x, int y, int z,
            int nx, int ny, int nz) {
        // Never dig into a quicksand column.
        for (int py = ny - 1; py <= ny + 1; py++) {
            if (ExplorerTerrain.isQuicksand(w, nx, py, nz)) return -1;
        }
        // The floor under the destination must be loaded and a normal cube, so the player has
        // something to stand on after the step.
        if (!w.func_72899_e(nx, ny - 1, nz) || !w.func_147439_a(nx, ny - 1, nz).func_149721_r())
            return -1;
        // Stepping up while the block two above the current feet is solid means that head-room
        // block must also be dug, or the jump is blocked.
        final boolean excavateCurrentCeiling = ny > y && !ExplorerTerrain.passable(w, x, y + 2, z);
        if (excavateCurrentCeiling
                && w.func_147439_a(x, y + 2, z) instanceof BlockFalling) {
            return -1;
        }
        if (excavateCurrentCeiling
                && !excavatable(w, x, y + 2, z)) {
            return -1;
        }
        // The base cost is one plus the height change: a level step starts at 1 and a one-block
        // climb at 2.
        int c = 1 + Math.abs(ny - y);
        // When nothing in the target column needs digging, these stay at their sentinels, so the
        // later liquid range check can never match.
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        if (excavateCurrentCeiling) {
            // Digging the ceiling adds 2. It also requires the 3x3 area from y+1 to y+3 around the
            // current position to be loaded and free of liquid, with no falling block straight
            // above.
            c += 2;
            for (int ox = -1; ox <= 1; ox++) {
                for (int oz = -1; oz <= 1; oz++) {
                    for (int py = y + 1; py <= y + 3; py++) {
                        final Block hazard = w.func_147439_a(x + ox, py, z + oz);
                        if (!w.func_72899_e(x + ox, py, z + oz)
                                || hazard.func_149688_o().func_76224_d()
                                || (ox == 0 && oz == 0 && hazard instanceof BlockFalling)) {
                            return -1;
                        }
                    }
                }
            }
        }
        // The column to clear runs from ny up to one above the higher feet level. For example,
        // y=64 and ny=65 give target 66, so rows 65 and 66 must be passable or excavatable.
        final int target = Math.max(y, ny) + 1;
        // The clearance column must be loaded above its top and stay within jump reach.
        if (!w.func_72899_e(nx, target + 1, nz)) return -1;
        // This rejects any step whose column top is more than four above the current feet, which
        // means any climb of more than three blocks.
        if (target > y + 4) return -1;
        for (int py = ny; py <= target; py++) {
            if (!ExplorerTerrain.passable(w, nx, py, nz)) {
                if (!excavatable(w, nx, py, nz)) return -1;
                minY = Math.min(minY, py); maxY = Math.max(maxY, py);
                final Block b = w.func_147439_a(nx, py, nz);
                // Each solid block adds half its hardness rounded up, at least 1; for example,
                // hardness 1.5 adds 1 and hardness 3 adds 2. Blocks of the one material checked
                // below add 4 more.
                c += Math.max(1, (int) Math.ceil(b.func_149712_f(w, nx, py, nz) / 2.0f));
                if (b.func_149688_o() == Material.field_151575_d) c += 4;
            }
        }

        // Reject the step when the surrounding 3x3 column holds contact hazards,
        // fire, cactus, portals, or liquid next to a block that would be broken.
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                for (int py = ny - 1; py <= Math.max(y, ny) + 2; py++) {
                    if (!w.func_72899_e(nx + ox, py, nz + oz)) return -1;
                    final Block b = w.func_147439_a(nx + ox, py, nz + oz);
                    if (ContactHazards.dangerous(b, w.func_72805_g(nx + ox, py, nz + oz)))
                        return -1;
                    // Liquid is rejected only from one row below the lowest dug block to one row
                    // above the highest; for example, digging rows 65..66 rejects liquid at rows
                    // 64..67.
                    if ((b.func_149688_o().func_76224_d() && py >= minY - 1 && py <= maxY + 1)
                            || b == Blocks.field_150480_ab || b == Blocks.field_150434_aF
                            || b == Blocks.field_150427_aO) return -1;
                }
            }
        }
        return c;
    }
}
