/*
 * Wraps a compartment window, found by class name through reflection, and tracks which tab is
 * shown. detect reads the tab count and page size from the machine inventory, falling back to one
 * tab with the whole inventory as its page. isSlotOnCurrentTab maps a machine slot to a tab by
 * integer division. switchToNextTab moves forward one tab at a time, and isSyncing then holds
 * callers off for a few calls. Tabs never move back, so one adapter serves one pass over the
 * compartment.
 */
package com.ralsato.lootgamesolver.client.storage;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Optional Binnie "Compartment" storage, reached by reflection. A compartment shows one tab of
 * slots at a time and shift-clicks land only in that tab, so deposits go tab by tab. Null from
 * detect for every other container.
 */
public final class BinnieCompartmentAdapter {
    private final Object window;
    private final IInventory machine;
    private final int tabs, pageSize;
    /**
     * tab starts at 0; syncTicks counts down the isSyncing calls after a tab change.
     */
    private int tab, syncTicks;

    private BinnieCompartmentAdapter(Object window, IInventory machine, int tabs, int pageSize) {
        this.window = window; this.machine = machine; this.tabs = tabs; this.pageSize = pageSize;
    }

    public static BinnieCompartmentAdapter detect(Container container) {
        if (container == null || !named(container.getClass(), "ContainerCraftGUI")) return null;
        try {
            Object window = call(container, "getWindow");
            if (window == null || !named(window.getClass(), "WindowCompartment")) return null;
            Object machine = call(window, "getInventory");
            if (!(machine instanceof IInventory)) return null;
            // A missing or non-integer tab count means one tab, and a missing page size makes the
            // whole inventory one page. Both are at least 1, so the slot division never divides by
            // zero.
            Object tabs = call(machine, "getTabNumber"), page = call(machine, "getPageSize");
            int size = ((IInventory) machine).func_70302_i_();
            return new BinnieCompartmentAdapter(window, (IInventory) machine,
                    tabs instanceof Integer ? Math.max(1, (Integer) tabs) : 1,
                    page instanceof Integer ? Math.max(1, (Integer) page) : Math.max(1, size));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            return null;
        }
    }

    private static boolean named(Class<?> type, String simpleName) {
        // Superclasses are checked too, but only those whose name starts with the binnie. package
        // prefix.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            if (c.getSimpleName().equals(simpleName) && c.getName().startsWith("binnie.")) return true;
        return false;
    }

    /** Calls a public no-argument method, or gives null when the object has none. */
    private static Object call(Object target, String name) throws ReflectiveOperationException {
        // getMethods includes inherited public methods; the first no-argument match by name is
        // invoked.
        for (Method method : target.getClass().getMethods())
            if (method.getName().equals(name) && method.getParameterTypes().length == 0) return method.invoke(target);
        return null;
    }

    public IInventory getMachineInventory() { return machine; }

    public IInventory getWindowInventory() {
        try {
            Object inventory = call(window, "getWindowInventory");
            return inventory instanceof IInventory ? (IInventory) inventory : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            return null;
        }
    }

    /**
     * With a page size of 20, slot 45 is on tab 2.
     */
    public boolean isSlotOnCurrentTab(int slotIndex) { return slotIndex / pageSize == tab; }

    public boolean canSwitchToNextTab() { return tab + 1 < tabs; }

    /** Sends the tab bar's "tab-change" action; there is no answer, so a few ticks count as syncing. */
    public boolean switchToNextTab(Minecraft mc) {
        if (!canSwitchToNextTab()) return false;
        NBTTagCompound data = new NBTTagCompound();
        // The new tab index goes in as a byte under the key i.
        data.func_74774_a("i", (byte) (tab + 1));
        try {
            for (Method method : window.getClass().getMethods())
                if (method.getName().equals("sendClientAction") && method.getParameterTypes().length == 2) {
                    method.invoke(window, "tab-change", data);
                    // tab advances only after the action was sent, and syncTicks gives five
                    // isSyncing calls of settling time.
                    tab++;
                    syncTicks = 5;
                    return true;
                }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            return false;
        }
        return false;
    }

    /**
     * True while syncTicks is positive, counting it down: after a switch the next five calls
     * return true and the sixth returns false.
     */
    public boolean isSyncing() { return syncTicks > 0 && syncTicks-- > 0; }
}
