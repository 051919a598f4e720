/*
 * Drives one tick of automatic digging: it picks the block to break, equips a tool, turns the
 * player toward a visible face and holds the attack key until the break. All per-target progress
 * lives in fields of the Explorer passed in. minePlannedBlock returns true when it consumed the
 * tick, and false when no visible face was found or aiming timed out. reset and the two release
 * methods undo that state, handing the attack key back to whatever the physical key reports.
 */
package com.ralsato.lootgamesolver.explorer.excavation;

import com.ralsato.lootgamesolver.client.DigToolSelector;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;
import com.ralsato.lootgamesolver.explorer.trail.FoliagePolicy;
import com.ralsato.lootgamesolver.minecraft.LootGamesInteractionHelper;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFalling;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Automatic mining subsystem for Explorer.
 *
 * <p>Selects a digging tool, aims at a visible block face, holds the attack
 * key while the block breaks, and records falling blocks to wait for.</p>
 */
public class ExplorerMiningDriver {
    /**
     * Does nothing when any argument or the settings object is null; otherwise the key is returned
     * to its physical pressed state only if miningAttack holds it.
     */
    public void releaseMiningInput(Minecraft mc, Explorer e) {
        if (mc == null || mc.field_71474_y == null || e == null) return;
        e.miningAttack.release(mc.field_71474_y.field_74312_F,
                GameSettings.func_100015_a(mc.field_71474_y.field_74312_F));
    }

    /**
     * Besides releasing the key, this aborts the current block break and restarts the aim and dig
     * counters, so mining starts fresh once the sand has landed.
     */
    public void releaseMiningWhileSandFalls(Minecraft mc, Explorer e) {
        if (mc == null || mc.field_71474_y == null || e == null) return;
        e.miningAttack.release(mc.field_71474_y.field_74312_F,
                GameSettings.func_100015_a(mc.field_71474_y.field_74312_F));
        if (mc.field_71442_b != null) mc.field_71442_b.func_78767_c();
        e.miningAim.reset();
        e.digTicks = 0;
    }

    /**
     * Releases digging input, cancels any tool transfer, and clears the
     * local mining state, restoring the saved hotbar slot.
     */
    public void reset(Minecraft mc, Explorer e) {
        if (e == null) return;
        releaseMiningInput(mc, e);
        if (mc != null) e.toolTransfer.cancel(mc);
        e.miningAim.reset(); e.digTicks = 0; e.aimTicks = 0;
        e.toolWaitTicks = 0; e.waitingForTool = false;
        e.miningTarget = Long.MIN_VALUE; e.miningSlot = -1;
        // Partial break progress is aborted only when the Explorer reports that it is digging.
        if (e.digging && mc != null && mc.field_71442_b != null) mc.field_71442_b.func_78767_c();
        // A savedSlot of -1 means no slot was saved; it is cleared afterward, so a second reset
        // leaves the hotbar alone.
        if (e.savedSlot >= 0 && mc != null && mc.field_71439_g != null)
            mc.field_71439_g.field_71071_by.field_70461_c = e.savedSlot;
        e.savedSlot = -1;
    }

    /** Mines the planned block or a clearable obstruction in front of it; returns true when this tick is consumed. */
    public boolean minePlannedBlock(Minecraft mc, Explorer e, int nx, int by, int nz, int destinationY) {
        // The player cell is the floored x and z plus the floor of the bounding box bottom, which
        // is the block the feet occupy.
        final World w = mc.field_71441_e; final int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        final int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b), z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        Block b = w.func_147439_a(nx, by, nz); int mineX = nx, mineY = by, mineZ = nz;
        // This is null when no sampled point on the planned block is visible within reach.
        Vec3 aim = ExplorerMiningTarget.visibleMiningPoint(mc, mineX, mineY, mineZ);

        // When no face of the planned block is visible, mine the block in the
        // line of sight instead if it is stacked falling sand or clearable foliage.
        final MovingObjectPosition physical = w.func_72933_a(
                Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(),
                mc.field_71439_g.field_70161_v), Vec3.func_72443_a(nx + .5, by + .5, nz + .5));
        if (physical != null && physical.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK) {
            final Block hit = w.func_147439_a(physical.field_72311_b, physical.field_72312_c, physical.field_72309_d);
            final boolean foliage = ExplorerTerrain.isFoliage(hit);
            // True when the planned block falls and the ray hit another excavatable falling block
            // in the same column above it, no higher than four above the feet, such as sand
            // stacked over the target.
            final boolean blockingFall = b instanceof BlockFalling && physical.field_72311_b == nx
                    && physical.field_72309_d == nz && physical.field_72312_c > by
                    && physical.field_72312_c <= y + 4 && hit instanceof BlockFalling
                    && e.excavationTerrain.excavatable(w, physical.field_72311_b, physical.field_72312_c, physical.field_72309_d);
            // The substitution happens only when the planned block has no visible point; otherwise
            // the ray hit is ignored.
            if (aim == null && (blockingFall || FoliagePolicy.canClear(foliage, w.func_147438_o(physical.field_72311_b, physical.field_72312_c, physical.field_72309_d) != null,
                    hit.func_149712_f(w, physical.field_72311_b, physical.field_72312_c, physical.field_72309_d),
                    physical.field_72311_b, physical.field_72312_c, physical.field_72309_d,
                    x, y, z, nx, nz, false))) {
                mineX = physical.field_72311_b; mineY = physical.field_72312_c; mineZ = physical.field_72309_d; b = hit;
                aim = ExplorerMiningTarget.visibleMiningPoint(mc, mineX, mineY, mineZ);
            }
        }
        // The result is treated as a slot: 0..8 is a hotbar slot, 9 or more needs an inventory
        // transfer first, and a negative value means no usable tool.
        final int tool = DigToolSelector.equip(mc, b, w.func_72805_g(mineX, mineY, mineZ));
        if (tool >= 9) {
            if (e.toolTransfer.start(mc, tool)) {
                e.status = "Opening inventory to prepare tool";
                return true;
            }
            // Counts ticks in which a transfer could not be started; after 41 such ticks mining
            // stops. The counter resets as soon as a hotbar tool is available.
            if (++e.toolWaitTicks > 40) {
                e.stop(mc, "\u00a7eAuto-dig paused: inventory swap could not finish. Close other inventories and clear the cursor.");
                return true;
            }
            e.status = "Preparing digging tool...";
            return true;
        }
        e.toolWaitTicks = 0;
        if (tool < 0) {
            e.waitingForTool = true;
            e.miningAttack.release(mc.field_71474_y.field_74312_F, GameSettings.func_100015_a(mc.field_71474_y.field_74312_F));
            mc.field_71442_b.func_78767_c(); e.digTicks = 0; e.miningAim.reset();
            e.status = "Mining paused: no usable tool for " + b.func_149732_F();
            return true;
        }
        e.waitingForTool = false;
        final long k = ExplorerGeometry.supportKey(mineX, mineY, mineZ);
        // Changing the target block or the tool slot restarts the dig and aim counters, so the
        // stall budget is measured per block and tool.
        if (k != e.miningTarget || tool != e.miningSlot) {
            e.miningTarget = k; e.miningSlot = tool; e.digTicks = 0; e.aimTicks = 0;
        }
        // Horizontal motion is zeroed so the player holds position, then the tool slot is selected
        // and the player controller is updated.
        mc.field_71439_g.field_70159_w = 0; mc.field_71439_g.field_70179_y = 0;
        mc.field_71439_g.field_71071_by.field_70461_c = tool;
        mc.field_71442_b.func_78765_e();
        // With no visible point, the break is aborted and false is returned, leaving the rest of
        // the tick to the caller.
        if (aim == null) {
            e.miningAim.reset(); mc.field_71442_b.func_78767_c();
            e.status = "Finding visible block face";
            return false;
        }
        final double dx = aim.field_72450_a - mc.field_71439_g.field_70165_t;
        final double dy = aim.field_72448_b - mc.field_71439_g.field_70163_u - mc.field_71439_g.func_70047_e();
        final double dz = aim.field_72449_c - mc.field_71439_g.field_70161_v;
        // Yaw 0 faces +z, hence the -90 offset: a target straight along +z gives atan2(1, 0) = 90
        // degrees and so yaw 0. Pitch is positive when looking down, hence the negation.
        final float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
        final float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI);
        mc.field_71439_g.field_70177_z = yaw; mc.field_71439_g.field_70125_A = pitch; e.clearAim();
        MovingObjectPosition hit = mc.field_71476_x;
        // The crosshair hit counts only if it is exactly the mining block; otherwise
        // LootGamesInteractionHelper.visibleTarget is asked for one.
        boolean ok = hit != null && hit.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK
                && hit.field_72311_b == mineX && hit.field_72312_c == mineY && hit.field_72309_d == mineZ;
        if (!ok) { hit = LootGamesInteractionHelper.visibleTarget(mc, mineX, mineY, mineZ); ok = hit != null; }
        final float yawError = MathHelper.func_76142_g(yaw - mc.field_71439_g.field_70177_z);
        // The reach limit is the controller's reach capped at 4.2 blocks, compared against the
        // distance from the eye to the aim point.
        if (!e.miningAim.ready(mineX, mineY, mineZ, ok, Math.sqrt(dx * dx + dy * dy + dz * dz),
                Math.min(4.2, mc.field_71442_b.func_78757_d()), yawError, pitch - mc.field_71439_g.field_70125_A)) {
            mc.field_71442_b.func_78767_c();
            // After 81 consecutive unaimed ticks, the method gives up and returns false.
            if (++e.aimTicks > 80) {
                e.status = "Mining target has no reachable visible face";
                return false;
            }
            e.status = "Aiming at visible excavation block";
            return true;
        }
        e.aimTicks = 0;
        // Break progress per tick becomes a tick budget through MiningAttackInput.allowance. For
        // example, 0.05 per tick gives 20 + 60 = 80 ticks, creative mode gives 40, and zero
        // progress gives 0, which stops mining at once.
        final float progress = b.func_149737_a(mc.field_71439_g, w, mineX, mineY, mineZ);
        final int allow = MiningAttackInput.allowance(progress,
                mc.field_71439_g.field_71075_bZ.field_75098_d);
        if (allow == 0 || ++e.digTicks > allow) {
            e.stop(mc, "Mining stalled; check tool strength or block protection"); return true;
        }
        // Keep the attack key held and remember falling blocks so later ticks wait for them.
        e.miningAttack.hold(mc.field_71474_y.field_74312_F);
        // Also recorded when only the block above falls, because breaking the block under it
        // brings it down.
        if (b instanceof BlockFalling || w.func_147439_a(mineX, mineY + 1, mineZ) instanceof BlockFalling) e.fallingBlocks.record(b, mineX, mineY, mineZ);
        e.status = "Mining a safe path";
        return true;
    }
}
