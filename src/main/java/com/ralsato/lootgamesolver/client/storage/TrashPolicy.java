/*
 * Classifies item ids and stacks for inventory cleanup. Ids are lowercased with Locale.ROOT before
 * comparison, so id checks ignore case. isOreOrDust looks at ore dictionary name prefixes first
 * and then at ore-like id patterns on block items. isBrokenBlockOrTrash builds on isOreOrDust,
 * adds a fixed list of natural blocks, and falls back to discard with ore set to false.
 */
package com.ralsato.lootgamesolver.client.storage;

import java.util.Locale;

import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.OreDictionary;

/**
 * Rules deciding which items count as ore/dust, broken blocks or other
 * discardable building waste during cleanup.
 */
public final class TrashPolicy {
    private TrashPolicy() {
    }

    /**
     * An exact match on one of three ids after lowercasing, so "Minecraft:Dirt" gives true and
     * null gives false.
     */
    public static boolean buildingReserve(String id) {
        if (id == null) return false;
        String lower = id.toLowerCase(Locale.ROOT);
        return lower.equals("minecraft:cobblestone")
                || lower.equals("minecraft:dirt")
                || lower.equals("minecraft:stone");
    }

    public static boolean isOreOrDust(ItemStack stack, String id) {
        if (stack != null) {
            // A single ore dictionary name with a trash prefix is enough to classify the whole
            // stack.
            for (int oreId : OreDictionary.getOreIDs(stack)) {
                String name = OreDictionary.getOreName(oreId);
                if (isOreDictionaryTrash(name)) return true;
            }
        }
        if (id != null) {
            String lower = id.toLowerCase(Locale.ROOT);
            // The id patterns apply only to a non-null block-item stack, so an id passed with a
            // null stack never counts as ore here.
            if (stack != null && stack.func_77973_b() instanceof ItemBlock
                    && (lower.contains("blockores") || lower.contains(":ore") || lower.endsWith("_ore"))) return true;
        }
        return false;
    }

    /**
     * Unlike the id checks, these prefixes are case-sensitive: "oreIron" and "dustTin" match, but
     * "OreIron" does not.
     */
    public static boolean isOreDictionaryTrash(String name) {
        return name != null && (name.startsWith("ore") || name.startsWith("rawOre")
                || name.startsWith("crushed") || name.startsWith("dust"));
    }

    public static boolean isBrokenBlockOrTrash(ItemStack stack, String id, int metadata) {
        if (stack == null && id == null) return false;
        if (isOreOrDust(stack, id)) return true;
        // The natural-block list applies when an id is given and the stack is either absent or a
        // block item.
        if (id != null && (stack == null || stack.func_77973_b() instanceof ItemBlock)) {
            String lower = id.toLowerCase(Locale.ROOT);
            if (lower.equals("minecraft:log") || lower.equals("minecraft:log2")
                    || lower.equals("minecraft:leaves") || lower.equals("minecraft:leaves2")
                    || lower.equals("minecraft:sapling") || lower.equals("minecraft:tallgrass")
                    || lower.equals("minecraft:yellow_flower") || lower.equals("minecraft:red_flower")
                    || lower.equals("minecraft:netherrack") || lower.startsWith("lootgames:")
                            && lower.contains("dungeon")) {
                return true;
            }
        }
        return discard(id, metadata, false, stack != null && stack.func_77973_b() instanceof ItemBlock);
    }

    /**
     * Gives true only for a non-null ore id. The all flag then wins outright; otherwise the id
     * must equal a configured entry ignoring case, and a null list gives false.
     */
    public static boolean discardOre(String id, boolean isOre, boolean all, String[] configured) {
        if (!isOre || id == null) return false;
        if (all) return true;
        if (configured != null) {
            for (String candidate : configured) if (id.equalsIgnoreCase(candidate)) return true;
        }
        return false;
    }

    public static boolean discard(String id, int metadata, boolean ore, boolean blockItem) {
        if (id == null) return false;
        String lower = id.toLowerCase(Locale.ROOT);
        boolean alwaysBuildingWaste = lower.equals("minecraft:stone") || lower.equals("minecraft:gravel")
                || lower.equals("minecraft:sand") || lower.equals("minecraft:sandstone")
                || lower.equals("minecraft:clay") || lower.equals("minecraft:clay_ball")
                || lower.equals("gregtech:gt.blockgranites")
                || lower.equals("gregtech:gt.metaitem.01") && metadata >= 3000 && metadata < 4000
                || lower.equals("minecraft:snow") || lower.equals("minecraft:snow_layer")
                || lower.equals("minecraft:snowball")
                || lower.equals("minecraft:cake") || lower.equals("minecraft:cake_block")
                || lower.equals("lootgames:lootgamesdungeonlight") && metadata == 1
                || lower.startsWith("openmodularturrets:hardwall");
        // Any building-reserve id is also discardable, and ore=true discards any non-null id.
        return ore || buildingReserve(lower) || alwaysBuildingWaste;
    }
}
