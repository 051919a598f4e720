/*
 * Clears soft vegetation one block at a time over repeated calls, turning the player's view in
 * limited steps and handing breaking to BaritoneBlockBridge. clearLine finds the first eligible
 * block between the player and a target block, while clearBlock works on one given position; both
 * use the same tracked world, position, tick count and flags. Changing world or block restarts the
 * counter, and passing the tick limit stops breaking and latches failed() until reset or a new
 * block. reset() calls stopBreaking only when a start was reported as attempted.
 */
package com.ralsato.lootgamesolver.minecraft;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBush;
import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

final class FoliageClearer {
    /**
     * world together with x, y and z names the block being cleared; a null world means idle, which
     * makes clearing() false.
     */
    private World world;
    private int x;
    private int y;
    private int z;
    /**
     * Calls spent on the current block; the limit is 200 in clearLine and 120 in clearBlock.
     */
    private int ticks;
    /**
     * True only when the last startBreaking returned true, so reset skips stopBreaking when
     * nothing was started.
     */
    private boolean mining;
    /**
     * Latched once the tick limit is passed and cleared only by reset, including the reset caused
     * by a change of block or world.
     */
    private boolean timedOut;

    /**
     * Returns true while an obstruction is being worked on or has timed out, and false, after
     * resetting, when the line is clear or nothing may be cleared.
     */
    boolean clearLine(Minecraft mc, int blockX, int blockY, int blockZ) {
        // Gives up while mc.field_71462_r is non-null or when player, world or controller is
        // missing.
        if (mc.field_71439_g == null || mc.field_71441_e == null ||
                mc.field_71442_b == null || mc.field_71462_r != null) {
            reset();
            return false;
        }
        Vec3 from = Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(),
                mc.field_71439_g.field_70161_v);
        // Aims at the top-centre of the target block (y + 1.0) rather than its middle.
        Vec3 to = Vec3.func_72443_a(blockX + 0.5, blockY + 1.0, blockZ + 0.5);
        MovingObjectPosition hit = mc.field_71441_e.func_72933_a(from, to);
        // No hit, a non-block hit, or a hit on the target itself means nothing stands in the way.
        if (hit == null || hit.field_72313_a != MovingObjectPosition.MovingObjectType.BLOCK ||
                hit.field_72311_b == blockX && hit.field_72312_c == blockY && hit.field_72309_d == blockZ) {
            reset();
            return false;
        }
        Block block = mc.field_71441_e.func_147439_a(hit.field_72311_b, hit.field_72312_c, hit.field_72309_d);
        float hardness = block.func_149712_f(mc.field_71441_e, hit.field_72311_b, hit.field_72312_c, hit.field_72309_d);
        // The obstruction must be at most 4 blocks from the target on x and z, between the
        // target's y and 3 above it, pass eligible, and lie within reach: reach 4.5 allows a
        // squared distance up to 20.25.
        if (Math.abs(hit.field_72311_b - blockX) > 4 || Math.abs(hit.field_72309_d - blockZ) > 4 ||
                hit.field_72312_c < blockY || hit.field_72312_c > blockY + 3 || !eligible(block instanceof BlockBush,
                block.func_149688_o() == Material.field_151585_k || block.func_149688_o() == Material.field_151582_l ||
                        block.func_149688_o() == Material.field_151584_j, mc.field_71441_e.func_147438_o(hit.field_72311_b,
                        hit.field_72312_c, hit.field_72309_d) != null, hardness) ||
                from.func_72436_e(hit.field_72307_f) > Math.pow(mc.field_71442_b.func_78757_d(), 2)) {
            reset();
            return false;
        }
        // A different block or world restarts counting and clears any timeout.
        if (world != mc.field_71441_e || x != hit.field_72311_b || y != hit.field_72312_c ||
                z != hit.field_72309_d) {
            reset();
            world = mc.field_71441_e;
            x = hit.field_72311_b;
            y = hit.field_72312_c;
            z = hit.field_72309_d;
        }
        // Timed out still returns true, so a caller keeps treating the line as blocked until
        // reset; clearBlock returns false here instead.
        if (timedOut) return true;
        // Pre-increment trips the limit on the 201st call for the same block (ticks 200 becomes
        // 201).
        if (++ticks > 200) {
            BaritoneBlockBridge.stopBreaking();
            mining = false;
            timedOut = true;
            return true;
        }
        double dx = hit.field_72307_f.field_72450_a - from.field_72450_a;
        double dy = hit.field_72307_f.field_72448_b - from.field_72448_b;
        double dz = hit.field_72307_f.field_72449_c - from.field_72449_c;
        // Subtracting 90 makes yaw 0 face +z: dx 0, dz 1 gives atan2 90, so yaw 0; pitch is
        // negative when the hit point is above.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
        // The yaw difference goes through func_76142_g and is limited to ±35 per call, pitch to
        // ±25, so a 100-degree turn needs three calls.
        mc.field_71439_g.field_70177_z += MathHelper.func_76131_a(
                MathHelper.func_76142_g(yaw - mc.field_71439_g.field_70177_z), -35f, 35f);
        mc.field_71439_g.field_70125_A += MathHelper.func_76131_a(
                pitch - mc.field_71439_g.field_70125_A, -25f, 25f);
        // Breaking starts only once mc.field_71476_x reports a block hit at the tracked position,
        // so it waits for the turn to finish.
        MovingObjectPosition current = mc.field_71476_x;
       if (current != null && current.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK &&
                current.field_72311_b == x && current.field_72312_c == y && current.field_72309_d == z) {
            mining = BaritoneBlockBridge.startBreaking(current);
        }
        return true;
    }

    /**
     * Needs a bush or one of the three listed materials, no tile entity, and hardness from 0 to
     * 1.5 inclusive: 1.5 passes, 2.0 and negative values fail.
     */
    static boolean eligible(boolean bush, boolean vegetationMaterial, boolean tileEntity, float hardness) {
        return (bush || vegetationMaterial) && !tileEntity && hardness >= 0f && hardness <= 1.5f;
    }

    /**
     * Same test as eligible, but it also rejects null and air and reads the tile entity and
     * hardness itself.
     */
    static boolean isRoomObstruction(Block block, World world, int x, int y, int z) {
        if (block == null || block.isAir(world, x, y, z)) return false;
        if (world.func_147438_o(x, y, z) != null) return false;
        float hardness = block.func_149712_f(world, x, y, z);
        if (hardness < 0f || hardness > 1.5f) return false;
        Material mat = block.func_149688_o();
        return (block instanceof BlockBush)
                || mat == Material.field_151585_k
                || mat == Material.field_151582_l
                || mat == Material.field_151584_j;
    }

    /**
     * Returns true only on a call where the trace hit this block and a break or click was issued;
     * timeout, reach and a missed trace return false.
     */
    boolean clearBlock(Minecraft mc, int bx, int by, int bz) {
        if (mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71442_b == null) {
            reset();
            return false;
        }
        Block block = mc.field_71441_e.func_147439_a(bx, by, bz);
        if (!isRoomObstruction(block, mc.field_71441_e, bx, by, bz)) {
            reset();
            return false;
        }
        if (world != mc.field_71441_e || x != bx || y != by || z != bz) {
            reset();
            world = mc.field_71441_e;
            x = bx;
            y = by;
            z = bz;
        }
        if (timedOut) return false;
        if (++ticks > 120) {
            BaritoneBlockBridge.stopBreaking();
            mining = false;
            timedOut = true;
            return false;
        }
        double dx = (bx + 0.5) - mc.field_71439_g.field_70165_t;
        double dy = (by + 0.5) - (mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e());
        double dz = (bz + 0.5) - mc.field_71439_g.field_70161_v;
        double distSq = dx * dx + dy * dy + dz * dz;
        double reach = mc.field_71442_b.func_78757_d();
        // Out of reach returns before turning, yet the tick has already been counted toward the
        // 120 limit.
        if (distSq > reach * reach) return false;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
        mc.field_71439_g.field_70177_z += MathHelper.func_76131_a(
                MathHelper.func_76142_g(yaw - mc.field_71439_g.field_70177_z), -35f, 35f);
        mc.field_71439_g.field_70125_A += MathHelper.func_76131_a(
                pitch - mc.field_71439_g.field_70125_A, -25f, 25f);
        // Traces to the block centre, unlike clearLine's top-centre, and acts only when this exact
        // block is hit.
        MovingObjectPosition hit = mc.field_71441_e.func_72933_a(
                Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
                        mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(),
                        mc.field_71439_g.field_70161_v),
                Vec3.func_72443_a(bx + 0.5, by + 0.5, bz + 0.5));
        if (hit != null && hit.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK
                && hit.field_72311_b == bx && hit.field_72312_c == by && hit.field_72309_d == bz) {
            int side = hit.field_72310_e;
            float hardness = block.func_149712_f(mc.field_71441_e, bx, by, bz);
            // Zero hardness gets one direct func_78743_b click and func_71038_i instead of a
            // Baritone break, so mining stays unchanged.
            if (hardness == 0f) {
                mc.field_71442_b.func_78743_b(bx, by, bz, side);
                mc.field_71439_g.func_71038_i();
            } else {
                mining = BaritoneBlockBridge.startBreaking(hit);
            }
            return true;
        }
        return false;
    }

    /**
     * True once a block has been recorded and it has not timed out.
     */
    boolean clearing() {
        return world != null && !timedOut;
    }

    boolean failed() {
        return timedOut;
    }

    /**
     * Leaves x, y and z untouched; clearing world alone makes the next call's comparison fail and
     * record the position again.
     */
    void reset() {
        if (mining) BaritoneBlockBridge.stopBreaking();
        world = null;
        mining = false;
        timedOut = false;
        ticks = 0;
    }
}
