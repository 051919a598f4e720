/*
 * Decides from item registry names, class names and display keys whether a stack counts as a
 * storage bag, whether a container class belongs to a backpack, and whether a stack must be kept
 * during packing. bag feeds its lookups into bagIdentity, which applies a list of excluded utility
 * words before matching bag-like words. essential combines the bag test with tool, weapon, armor,
 * food and damage checks. essentialForPacking narrows that result with a bee-frame exclusion, a
 * food rule tied to the healing axe, and a slot and baseline check for the remaining essential
 * stacks.
 */
package com.ralsato.lootgamesolver.client.storage;

import java.util.Locale;

import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.item.ItemTool;

public final class InventoryProtection {
    private InventoryProtection() {}

    /**
     * Returns false for a null stack or a stack with no item; otherwise passes the registry lookup
     * (as a string), the item's fully qualified class name and the unlocalized name to
     * bagIdentity.
     */
    public static boolean bag(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) {
            return false;
        }
        // Starts empty so that a throwing name lookup still leaves registry and class matching in
        // effect, with only the unlocalized checks losing their input.
        String unlocalized = "";
        try {
            unlocalized = stack.func_77977_a();
        } catch (Throwable ignored) {
        }
        return bagIdentity(
                String.valueOf(Item.field_150901_e.func_148750_c(stack.func_77973_b())),
                stack.func_77973_b().getClass().getName(),
                unlocalized);
    }

    public static boolean bagIdentity(String registryName, String className) {
        return bagIdentity(registryName, className, "");
    }

    /**
     * Matching is case-insensitive, and a null argument counts as an empty string, so it matches
     * nothing; for example "Mod:Leather_Bag" with class "a.b.ItemThing" reduces to name
     * "leather_bag" and class "itemthing" and returns true through "bag".
     */
    public static boolean bagIdentity(String registryName, String className, String unlocalizedName) {
        String name = registryName == null ? "" : registryName.toLowerCase(Locale.ROOT);
        String cls = className == null ? "" : className.toLowerCase(Locale.ROOT);
        String unlocalized = unlocalizedName == null ? "" : unlocalizedName.toLowerCase(Locale.ROOT);
        // Drops the namespace before the first colon, so "mymod:satchel" becomes "satchel" and mod
        // ids cannot trigger a match.
        int registryColon = name.indexOf(':');
        if (registryColon >= 0) {
            name = name.substring(registryColon + 1);
        }
        // Keeps the text after the last '.' or '$', so "a.b.Outer$ItemPouch" becomes "itempouch"
        // and package or outer-class names are ignored.
        int classEnd = Math.max(cls.lastIndexOf('.'), cls.lastIndexOf('$'));
        if (classEnd >= 0) {
            cls = cls.substring(classEnd + 1);
        }
        // Loot bags and utility items that only look like bags are never treated as storage bags.
        if (name.contains("lootbag") || name.contains("loot_bag")
                || cls.contains("lootbag") || cls.contains("loot_bag")
                || name.contains("jetpack") || cls.contains("jetpack") || unlocalized.contains("jetpack")
                || name.contains("copter") || cls.contains("copter") || unlocalized.contains("copter")
                || name.contains("batpack") || cls.contains("batpack") || unlocalized.contains("batpack")
                || name.contains("lappack") || cls.contains("lappack") || unlocalized.contains("lappack")
                || name.contains("energypack") || cls.contains("energypack") || unlocalized.contains("energypack")
                || name.contains("fluxpack") || cls.contains("fluxpack") || unlocalized.contains("fluxpack")
                || name.contains("capacitor") || cls.contains("capacitor") || unlocalized.contains("capacitor")
                || name.contains("battery") || cls.contains("battery") || unlocalized.contains("battery")
                || name.contains("charger") || cls.contains("charger") || unlocalized.contains("charger")
                || name.contains("charging") || cls.contains("charging") || unlocalized.contains("charging")
                || name.contains("sleeping") || cls.contains("sleeping") || unlocalized.contains("sleeping")
                || name.contains("feedbag") || cls.contains("feedbag") || unlocalized.contains("feedbag")
                || name.contains("lunch") || cls.contains("lunch") || unlocalized.contains("lunch")
                || name.contains("trash") || cls.contains("trash") || unlocalized.contains("trash")
                || name.contains("quiver") || cls.contains("quiver") || unlocalized.contains("quiver")
                || name.contains("focus") || cls.contains("focus") || unlocalized.contains("focus")
                || name.contains("wand") || cls.contains("wand") || unlocalized.contains("wand")
                || name.contains("seedbag") || cls.contains("seedbag") || unlocalized.contains("seedbag")) {
            return false;
        }
        // Exclusions win even when a bag word is present, so "thermal:battery_bag" is false;
        // knapsack and satchel are tested only on the registry name, and the unlocalized name
        // plays no part in this positive match.
        return name.contains("backpack") || cls.contains("backpack")
                || name.contains("knapsack") || name.contains("satchel")
                || name.contains("bag") || cls.contains("bag")
                || name.contains("pouch") || cls.contains("pouch");
    }

    /**
     * Takes a container class name; the two package prefixes return true before any exclusion, and
     * for any other name only the simple class name is matched.
     */
    public static boolean backpackContainer(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.startsWith("de.eydamos.guiadvanced.")
                || lower.startsWith("de.eydamos.backpack.inventory.container.")) {
            return true;
        }
        // Only '.' is used here, so a nested name like "x.GuiBackpack$Inner" keeps
        // "guibackpack$inner" and still matches "backpack".
        int classEnd = lower.lastIndexOf('.');
        if (classEnd >= 0) {
            lower = lower.substring(classEnd + 1);
        }
        // Utility containers are excluded before matching generic storage names.
        return !lower.contains("jetpack") && !lower.contains("copter")
                && !lower.contains("batpack") && !lower.contains("lappack")
                && !lower.contains("energypack") && !lower.contains("fluxpack")
                && !lower.contains("capacitor") && !lower.contains("battery")
                && !lower.contains("charger") && !lower.contains("charging")
                && !lower.contains("quiver") && !lower.contains("focus")
                && !lower.contains("wand") && !lower.contains("seedbag")
                && !lower.contains("lunch") && !lower.contains("trash")
                && !lower.contains("sleeping") && !lower.contains("feedbag")
                && (lower.contains("backpack") || lower.contains("knapsack")
                || lower.contains("satchel")
                || lower.contains("bag") || lower.contains("pouch")
                || lower.contains("holding") || lower.contains("iteminventory"));
    }

    /**
     * True for bags, damageable stacks, tools, swords, armor, food, stacks whose use action is
     * eat, and items whose class name contains "ItemHealingAxe".
     */
    public static boolean essential(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        Item item = stack.func_77973_b();
        return bag(stack) || stack.func_77984_f() || item instanceof ItemTool
                || item instanceof ItemSword || item instanceof ItemArmor
                || item instanceof ItemFood || stack.func_77975_n() == EnumAction.eat
                || item.getClass().getName().contains("ItemHealingAxe");
    }

    /**
     * Bee frames are never kept, even if damageable; the checks run in order, so a frame that is
     * also essential still returns false.
     */
    public static boolean essentialForPacking(ItemStack stack, InventoryBaseline baseline, int slot, boolean healingAxe) {
        if (stack == null) {
            return false;
        }
        // Forestry hive frames are matched by class/interface name, without a compile-time dependency.
        Class<?> type = stack.func_77973_b().getClass();
        if (isBeeFrame(type)) {
            return false;
        }
        if (!essential(stack)) {
            return false;
        }
        Item item = stack.func_77973_b();
        // With healingAxe true, food and eat-action stacks return false wherever they sit.
        if (item instanceof ItemFood || stack.func_77975_n() == EnumAction.eat) {
            // Food is kept only while no healing axe is in use.
            return !healingAxe;
        }
        if (bag(stack) || item instanceof ItemTool || item instanceof ItemSword
                || item instanceof ItemArmor
                || item.getClass().getName().contains("ItemHealingAxe")) {
            return true;
        }
        // Other essential stacks are kept in the hotbar, or where the baseline protects them.
        return slot < 9 || baseline == null || baseline.protects(slot, stack);
    }

    /**
     * Walks the class and each superclass, checking each one's directly declared interfaces
     * through frameInterface; a null type returns false.
     */
    public static boolean isBeeFrame(Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if ("forestry.apiculture.items.ItemHiveFrame".equals(current.getName())) return true;
            for (Class<?> interfaceType : current.getInterfaces()) {
                if (frameInterface(interfaceType)) return true;
            }
        }
        return false;
    }

    /**
     * Recurses through super-interfaces, so an interface that only extends the frame interface
     * still counts.
     */
    private static boolean frameInterface(Class<?> type) {
        if ("forestry.api.apiculture.IHiveFrame".equals(type.getName())) return true;
        for (Class<?> parent : type.getInterfaces()) {
            if (frameInterface(parent)) return true;
        }
        return false;
    }
}
