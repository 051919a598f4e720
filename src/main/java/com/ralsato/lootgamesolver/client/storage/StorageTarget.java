/*
 * Turns an encoded storage target string into a dimension plus either block coordinates or an
 * entity UUID, then looks that target up in what the client currently has loaded. parse relies on
 * StorageTripPolicy.validTarget to reject malformed strings, so its own parseInt and
 * UUID.fromString calls only see input that has already been checked. loadedInventory calls
 * loadedPosition first, so both share the same dimension and presence checks. A block target only
 * yields an inventory when the tile at x, y, z is an IInventory.
 */
package com.ralsato.lootgamesolver.client.storage;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.inventory.IInventory;

/** Parsed storage target, encoded as block:dim:x:y:z or entity:dim:uuid. */
public final class StorageTarget {
    public final int dimension;
    public final int x;
    public final int y;
    public final int z;
    /**
     * Null for block targets, whose coordinates are set; entity targets leave x, y and z at zero,
     * and later methods branch on entity == null.
     */
    public final UUID entity;

    private StorageTarget(int dimension, int x, int y, int z, UUID entity) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.entity = entity;
    }

    public static StorageTarget parse(String target) {
        if (!StorageTripPolicy.validTarget(target)) {
            return null;
        }
        String[] fields = target.split(":");
        int dimension = Integer.parseInt(fields[1]);
        // Example: "block:0:10:64:-3" gives dimension 0 at (10, 64, -3), and "entity:-1:" followed
        // by a UUID gives dimension -1 with that UUID. Any first field other than "block" takes
        // the entity branch, which relies on validTarget accepting only these two prefixes.
        return "block".equals(fields[0])
                ? new StorageTarget(dimension, Integer.parseInt(fields[2]),
                        Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), null)
                : new StorageTarget(dimension, 0, 0, 0, UUID.fromString(fields[2]));
    }

    /**
     * Returns null unless field_76574_g on mc.field_71441_e equals dimension. A block target
     * yields its block centre, e.g. (10.5, 64.5, -2.5) for (10, 64, -3). An entity target yields
     * the position of the first entity in field_72996_f that is an IInventory and whose
     * func_110124_au equals entity.
     */
    public double[] loadedPosition(Minecraft mc) {
        if (mc == null || mc.field_71441_e == null
                || mc.field_71441_e.field_73011_w.field_76574_g != dimension) {
            return null;
        }
        if (entity == null) {
            return mc.field_71441_e.func_72899_e(x, y, z)
                    && mc.field_71441_e.func_147438_o(x, y, z) instanceof IInventory
                            ? new double[] { x + 0.5, y + 0.5, z + 0.5 } : null;
        }
        for (Object value : mc.field_71441_e.field_72996_f) {
            if (value instanceof Entity && value instanceof IInventory
                    && entity.equals(((Entity) value).func_110124_au())) {
                Entity found = (Entity) value;
                return new double[] { found.field_70165_t, found.field_70163_u, found.field_70161_v };
            }
        }
        return null;
    }

    public IInventory loadedInventory(Minecraft mc) {
        if (loadedPosition(mc) == null) {
            return null;
        }
        // The cast holds because loadedPosition has just confirmed the tile at these coordinates
        // is an IInventory.
        if (entity == null) {
            return (IInventory) mc.field_71441_e.func_147438_o(x, y, z);
        }
        // Repeats the search loadedPosition made, returning the matching entity itself instead of
        // its coordinates.
        for (Object value : mc.field_71441_e.field_72996_f) {
            if (value instanceof Entity && value instanceof IInventory
                    && entity.equals(((Entity) value).func_110124_au())) {
                return (IInventory) value;
            }
        }
        return null;
    }
}
