/*
 * Tracks one recorded mining position and tells the caller whether to keep waiting for falling
 * blocks in its column. waiting returns false at once when nothing is recorded. It also does so
 * when no falling-block entity is near the column and the recorded block type is still in place.
 * Otherwise it releases mining through the callback and counts settle ticks.
 */
package com.ralsato.lootgamesolver.explorer.excavation;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityFallingBlock;

/** Waits for falling blocks in the column of a recorded mining position to settle. */
public final class FallingBlockWaiter {
    private int[] position; private Block type; private int settleTicks;

    public void record(Block block, int x, int y, int z) {
        position = new int[]{x, y, z}; type = block; settleTicks = 0;
    }

    public void reset() { position = null; type = null; settleTicks = 0; }

    public boolean waiting(Minecraft mc, Runnable releaseMining) {
        if (position == null) return false;
        final int x = position[0], y = position[1], z = position[2];
        boolean falling = false;
        for (Object object : mc.field_71441_e.field_72996_f) {
            if (!(object instanceof EntityFallingBlock)) continue;
            Entity e = (Entity) object;
            // A falling entity counts if it is in the same x/z cell and no lower than two below
            // the recorded y.
            if ((int) Math.floor(e.field_70165_t) == x && (int) Math.floor(e.field_70161_v) == z
                    && e.field_70163_u >= y - 2) { falling = true; break; }
        }
        if (!falling && settleTicks == 0 && mc.field_71441_e.func_147439_a(x, y, z) == type)
            return false;
        releaseMining.run();
        // Any falling entity resets the count to 1. Each quiet tick then adds one, and reaching 8
        // clears the record and returns false.
        settleTicks = falling ? 1 : settleTicks + 1;
        if (settleTicks < 8) return true;
        reset(); return false;
    }
}
