/*
 * Uses hotbar items and clicks open-container slots, going through Baritone's inventory control by
 * reflection when its API class loads and otherwise calling the game's controller directly. Both
 * reflective paths walk the same chain of provider, primary instance and inventory control.
 * Reflection and linkage failures return false instead of throwing. A reflective call counts as
 * success only when its result prints as ATTEMPTED.
 */
package com.ralsato.lootgamesolver.client;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;

public final class BaritoneInventoryBridge {
    private BaritoneInventoryBridge() {
    }

    /**
     * Uses Baritone's inventory control when its API class loads, otherwise selects the slot and
     * uses its item directly. Only an ATTEMPTED result, or a use of a present item, counts as
     * success.
     */
    public static boolean useHotbarItem(Minecraft mc, int slot) {
        Class<?> api;
        try {
            api = Class.forName("baritone.api.BaritoneAPI");
        } catch (ClassNotFoundException absent) {
            ItemStack item = mc.field_71439_g.field_71071_by.func_70301_a(slot);
            // An empty slot fails before the selected slot changes.
            if (item == null) return false;
            // The slot is selected before the controller calls so that they act on this stack.
            mc.field_71439_g.field_71071_by.field_70461_c = slot;
            mc.field_71442_b.func_78765_e();
            mc.field_71442_b.func_78769_a(mc.field_71439_g, mc.field_71441_e, item);
            return true;
        } catch (LinkageError failure) {
            return false;
        }

        try {
            // It is a static method, so the receiver is null.
            Object provider = api.getMethod("getProvider").invoke(null);
            Class<?> providerApi = Class.forName("baritone.api.IBaritoneProvider");
            Object baritone = providerApi.getMethod("getPrimaryBaritone").invoke(provider);
            Class<?> baritoneApi = Class.forName("baritone.api.IBaritone");
            Object inventory = baritoneApi.getMethod("getInventoryControl").invoke(baritone);
            Class<?> inventoryApi = Class.forName("baritone.api.utils.IInventoryControl");
            Method use = inventoryApi.getMethod("useHotbarItem", int.class);
            // Comparing the string form avoids linking against the result type.
            return "ATTEMPTED".equals(String.valueOf(use.invoke(inventory, slot)));
        } catch (ReflectiveOperationException | LinkageError failure) {
            return false;
        }
    }

    public static boolean quickMove(Minecraft mc, int slot) {
        return click(mc, slot, "QUICK_MOVE", 0);
    }

    /**
     * Here button carries the hotbar index to swap the container slot with.
     */
    public static boolean swapOpenContainer(Minecraft mc, int slot, int hotbar) {
        return click(mc, slot, "HOTBAR_SWAP", hotbar);
    }

    public static boolean leftClick(Minecraft mc, int slot) {
        return click(mc, slot, "LEFT", 0);
    }

    private static boolean click(Minecraft mc, int slot, String kind, int button) {
        Class<?> api;
        try {
            api = Class.forName("baritone.api.BaritoneAPI");
        } catch (ClassNotFoundException absent) {
            // Maps kind onto the controller call: QUICK_MOVE sends mode 1 with button 0,
            // HOTBAR_SWAP sends mode 2 with the hotbar index, and anything else sends mode 0 with
            // button 0.
            mc.field_71442_b.func_78753_a(mc.field_71439_g.field_71070_bA.field_75152_c, slot, "HOTBAR_SWAP".equals(kind) ? button : 0, "QUICK_MOVE".equals(kind) ? 1 : "HOTBAR_SWAP".equals(kind) ? 2 : 0, mc.field_71439_g);
            return true;
        } catch (LinkageError failure) {
            return false;
        }
        try {
            Object provider = api.getMethod("getProvider").invoke(null);
            Object baritone = Class.forName("baritone.api.IBaritoneProvider").getMethod("getPrimaryBaritone").invoke(provider);
            Object inventory = Class.forName("baritone.api.IBaritone").getMethod("getInventoryControl").invoke(baritone);
            Class<?> inventoryApi = Class.forName("baritone.api.utils.IInventoryControl");
            Object snapshot = inventoryApi.getMethod("snapshotOpenContainer").invoke(inventory);
            // With no open container there is nothing to click, so this reports failure.
            if (snapshot == null) return false;
            Class<?> snapshotType = Class.forName("baritone.api.utils.IInventoryControl$ContainerSnapshot");
            Class<?> clickType = Class.forName("baritone.api.utils.IInventoryControl$Click");
            // A kind with no matching constant throws NoSuchFieldException, which is caught as
            // failure.
            Object clickTypeValue = clickType.getField(kind).get(null);
            Object result = inventoryApi.getMethod("clickContainerSlot", snapshotType, int.class, clickType, int.class).invoke(inventory, snapshot, slot, clickTypeValue, button);
            return "ATTEMPTED".equals(String.valueOf(result));
        } catch (ReflectiveOperationException | LinkageError failure) {
            return false;
        }
    }
}
