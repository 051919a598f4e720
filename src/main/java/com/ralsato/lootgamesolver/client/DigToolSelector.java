package com.ralsato.lootgamesolver.client;

import com.ralsato.lootgamesolver.explorer.ExplorerSustain;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.ForgeHooks;

public final class DigToolSelector {

    /**
     * Creative mode harvests everything, and so does any hand for a block with no declared
     * harvest tool, as in equip. Otherwise one usable tool among the 36 inventory slots (hotbar 0
     * to 8, main 9 to 35) is enough.
     */
    public static boolean canHarvest(Minecraft mc, Block block, int meta) {
        if (mc.field_71439_g == null) {
            return false;
        }
        if (mc.field_71439_g.field_71075_bZ.field_75098_d || block.getHarvestTool(meta) == null) {
            return true;
        }
        for (int slot = 0; slot < 36; slot++) {
            ItemStack candidate = mc.field_71439_g.field_71071_by.func_70301_a(slot);
            // Damageable tools with fewer than 10 uses left are skipped: max 250 with damage 241
            // leaves 9. Healing axes are always skipped.
            if (candidate != null && candidate.field_77994_a > 0
                    && !ExplorerSustain.isHealingAxe(candidate)
                    && (!candidate.func_77984_f() || candidate.func_77958_k() - candidate.func_77960_j() >= 10)
                    && ForgeHooks.canToolHarvestBlock(block, meta, candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a strictly greater speed wins, so ties keep the lowest slot and zero speed is never
     * chosen. Returns -1 when nothing qualifies. harvestable must be at least as long as
     * efficiency.
     */
    public static int bestSlot(float[] efficiency, boolean[] harvestable) {
        int best = -1;
        float bestSpeed = 0.0f;
        for (int slot = 0; slot < efficiency.length; slot++) {
            if (harvestable[slot] && efficiency[slot] > bestSpeed) {
                best = slot;
                bestSpeed = efficiency[slot];
            }
        }
        return best;
    }

    /**
     * Expects a non-null player. The returned slot may lie outside the hotbar (9 to 35).
     */
    public static int equip(Minecraft mc, Block block, int meta) {
        if (mc.field_71439_g.field_71075_bZ.field_75098_d) {
            return mc.field_71439_g.field_71071_by.field_70461_c;
        }
        float[] efficiency = new float[36];
        boolean[] harvestable = new boolean[36];
        for (int slot = 0; slot < 36; slot++) {
            ItemStack candidate =
                    mc.field_71439_g.field_71071_by.func_70301_a(slot);
            if (candidate == null || candidate.field_77994_a <= 0
                    || ExplorerSustain.isHealingAxe(candidate)
                    || candidate.func_77984_f()
                    && candidate.func_77958_k() - candidate.func_77960_j() < 10) {
                continue;
            }
            try {
                // A block with no declared harvest tool counts as harvestable by any item.
                harvestable[slot] = block.getHarvestTool(meta) == null
                        || ForgeHooks.canToolHarvestBlock(
                                block, meta, candidate);
                efficiency[slot] =
                        candidate.func_77973_b().getDigSpeed(candidate, block, meta);
            } catch (RuntimeException ignored) {
                harvestable[slot] = false;
            }
        }
        int best = bestSlot(efficiency, harvestable);
        if (best >= 0) {
            return best;
        }
        // Move off a held healing axe to any other hotbar slot
        if (ExplorerSustain.isHealingAxe(mc.field_71439_g.field_71071_by
                .func_70301_a(mc.field_71439_g.field_71071_by.field_70461_c))) {
            // The first hotbar slot without a healing axe may be empty, which means mining by
            // hand.
            for (int hotbar = 0; hotbar < 9; hotbar++) {
                if (!ExplorerSustain.isHealingAxe(
                        mc.field_71439_g.field_71071_by.func_70301_a(hotbar))) {
                    return hotbar;
                }
            }
        }
        return mc.field_71439_g.field_71071_by.field_70461_c;
    }
}
