/*
 * Places a block beside the player so the return route can climb one or two blocks, driven by
 * repeated calls each tick. tryPlaceReturnStep checks the climb, selects a suitable block, aims at
 * a solid neighbour's face and issues the placement. tick then watches the target until it turns
 * solid or 30 ticks pass. Both methods share the pending target, the optional intermediate
 * waypoint for a two-block climb, the route point being served and the slot to restore. When the
 * block is only in the main inventory, InventoryToolTransfer is started and the attempt waits for
 * it.
 */
package com.ralsato.lootgamesolver.explorer.excavation;

import com.ralsato.lootgamesolver.client.storage.InventoryToolTransfer;
import com.ralsato.lootgamesolver.explorer.ExplorerCamera;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFalling;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;

/** Places blocks that let the player climb back up along the return route. */
public final class BlockPlacer {
    /**
     * NONE means no placement is pending, COMPLETE that the target became solid, WAITING that it
     * is still being checked, and FAILED that the 30-tick wait ran out.
     */
    public enum Outcome { NONE, COMPLETE, WAITING, FAILED }

    private final InventoryToolTransfer toolTransfer;
    private final ExplorerCamera camera;
    private final MiningAimGate placementAim = new MiningAimGate();

    /**
     * Coordinates {x, y, z} of an issued placement; null when none is pending.
     */
    private int[] pendingReturnPlacement;
    /**
     * For a two-block climb, the standing spot one above the placed block; it is pushed to the
     * route front once the block is solid.
     */
    private int[] pendingReturnWaypoint;
    /**
     * Copy of the route point this attempt serves; a different next point abandons the attempt.
     */
    private int[] activeReturnWaypoint;
    /**
     * Ticks since the placement was issued; the 31st waiting tick fails.
     */
    private int returnPlacementTicks;
    /**
     * Aiming ticks: the support order rotates every 20 ticks and aiming gives up after 100.
     */
    private int returnPlacementAimTicks;
    /**
     * Slot held before switching, or -1; a value of 0 or more also marks an attempt in progress
     * for selectingBlock.
     */
    private int returnPlacementSlot = -1;
    private String status;

    public BlockPlacer(InventoryToolTransfer toolTransfer, ExplorerCamera camera) {
        this.toolTransfer = toolTransfer;
        this.camera = camera;
    }

    /**
     * Checks a pending placement. Once the block is solid the intermediate
     * waypoint is put at the front of the route; after 30 ticks it fails.
     */
    public Outcome tick(Minecraft mc, boolean returning, List<int[]> route) {
        // With nothing pending, a started attempt survives only while returning and the route
        // front still equals activeReturnWaypoint; otherwise the slot is restored.
        if (pendingReturnPlacement == null) {
            if (returnPlacementSlot >= 0) {
                boolean stillNeeded = returning && !route.isEmpty() && activeReturnWaypoint != null &&
                        ExplorerGeometry.samePosition(route.get(0), activeReturnWaypoint);
                if (!stillNeeded) abandonAttempt(mc);
            }
            return Outcome.NONE;
        }
        int x = pendingReturnPlacement[0], y = pendingReturnPlacement[1], z = pendingReturnPlacement[2];
        if (mc.field_71441_e.func_147439_a(x, y, z) != Blocks.field_150350_a
                && mc.field_71441_e.func_147439_a(x, y, z).func_149688_o().func_76220_a()) {
            if (pendingReturnWaypoint != null && returning) {
                // Drop a route point directly above the intermediate step, then
                // make sure the intermediate step itself comes first.
                if (!route.isEmpty() && route.get(0)[0] == pendingReturnWaypoint[0] &&
                        route.get(0)[2] == pendingReturnWaypoint[2] && route.get(0)[1] == pendingReturnWaypoint[1] + 1) {
                    route.remove(0);
                }
                if (route.isEmpty() || !ExplorerGeometry.samePosition(route.get(0), pendingReturnWaypoint)) {
                    route.add(0, pendingReturnWaypoint);
                }
                pendingReturnWaypoint = null;
            }
            pendingReturnPlacement = null;
            restoreReturnPlacementSlot(mc);
            return Outcome.COMPLETE;
        }
        if (++returnPlacementTicks > 30) {
            pendingReturnPlacement = null;
            pendingReturnWaypoint = null;
            restoreReturnPlacementSlot(mc);
            return Outcome.FAILED;
        }
        return Outcome.WAITING;
    }

    public boolean selectingBlock() { return returnPlacementSlot >= 0; }
    public String status() { return status; }
    public void reset(Minecraft mc) { abandonAttempt(mc); }

    public boolean tryPlaceReturnStep(Minecraft mc, int[] next, boolean returning) {
        status = null;
        // A placement is already issued and tick decides its fate, so the caller is told the step
        // is still in progress.
        if (pendingReturnPlacement != null) return true;
        // The route has moved to another point, so the old attempt is dropped before the new one
        // is evaluated.
        if (returnPlacementSlot >= 0 && (next == null || activeReturnWaypoint == null
                || !ExplorerGeometry.samePosition(next, activeReturnWaypoint))) {
            abandonAttempt(mc);
        }
        if (!returning || mc.field_71439_g == null || !mc.field_71439_g.field_70122_E || next == null) {
            abandonAttempt(mc);
            return false;
        }
        int px = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int py = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
        // Only a neighbouring column one or two blocks higher, within reach,
        // can be climbed with a placed block.
        if (next[1] <= py || next[1] > py + 2 || Math.abs(next[0] - px) > 1 || Math.abs(next[2] - pz) > 1 ||
                Math.abs(next[0] - px) + Math.abs(next[2] - pz) == 0 ||
                Math.hypot(mc.field_71439_g.field_70165_t - (next[0] + 0.5),
                        mc.field_71439_g.field_70161_v - (next[2] + 0.5)) > 1.8) {
            abandonAttempt(mc);
            return false;
        }
        // For a diagonal step, both orthogonal cells at player level must pass
        // ExplorerTerrain.safe so the climb does not cut a corner.
        if ((next[0] != px && next[2] != pz) && (!ExplorerTerrain.safe(mc.field_71441_e, next[0], py, pz) ||
                !ExplorerTerrain.safe(mc.field_71441_e, px, py, next[2]))) {
            abandonAttempt(mc);
            return false;
        }

        // Both cases place at py: with py 10, next y 11 gives 11 - 1 = 10, and next y 12 (a jump)
        // gives py = 10 directly.
        boolean jump = next[1] == py + 2;
        int x = next[0], y = jump ? py : next[1] - 1, z = next[2];
        Block current = mc.field_71441_e.func_147439_a(x, y, z);
        if (!current.isReplaceable(mc.field_71441_e, x, y, z)) {
            abandonAttempt(mc);
            return false;
        }
        // Pinned on the first call only, so later calls compare against the same point.
        if (activeReturnWaypoint == null) activeReturnWaypoint = next.clone();

        // The hotbar is searched first; placement needs the block in a hotbar slot.
        int required = findPlaceableBlock(mc, true);
        if (required < 0) {
            int storedSlot = findPlaceableBlock(mc, false);
            // A slot of 9 or more also rules out -1; once the transfer starts, true is returned so
            // the caller retries on a later tick.
            if (storedSlot >= 9 && toolTransfer.start(mc, storedSlot)) {
                if (returnPlacementSlot < 0) returnPlacementSlot = mc.field_71439_g.field_71071_by.field_70461_c;
                status = "Opening inventory to prepare a return step block";
                return true;
            }
            status = "Return step needs cobblestone or dirt";
            abandonAttempt(mc);
            return false;
        }
        // The original slot is recorded once, before the first switch, so restoring returns to it.
        if (returnPlacementSlot < 0) returnPlacementSlot = mc.field_71439_g.field_71071_by.field_70461_c;
        // After a slot change the method returns and aims on a later call, with aiming reset.
        if (mc.field_71439_g.field_71071_by.field_70461_c != required) {
            mc.field_71439_g.field_71071_by.field_70461_c = required;
            mc.field_71442_b.func_78765_e();
            placementAim.reset();
            status = "Preparing return step";
            return true;
        }
        if (mc.field_71441_e.func_147439_a(x, y, z) != Blocks.field_150350_a
                && !current.isReplaceable(mc.field_71441_e, x, y, z)) {
            abandonAttempt(mc);
            return false;
        }

        // Neighbouring support blocks with the face that points at the target.
        // The starting face rotates every 20 ticks; after 100 ticks it gives up.
        int[][] supports = {
            {x, y - 1, z, 1}, {x - 1, y, z, 5}, {x + 1, y, z, 4}, {x, y, z - 1, 3}, {x, y, z + 1, 2}
        };
        // Ticks 1 to 100 aim; the 101st restores the slot and reports failure.
        if (++returnPlacementAimTicks > 100) {
            returnPlacementAimTicks = 0;
            restoreReturnPlacementSlot(mc);
            return false;
        }
        for (int order = 0; order < supports.length; order++) {
            // The start offset is (ticks - 1) / 20; at tick 45 it is 2, so the order begins with
            // the support at x + 1.
            int[] support = supports[(order + (returnPlacementAimTicks - 1) / 20) % supports.length];
            Block supportBlock = mc.field_71441_e.func_147439_a(support[0], support[1], support[2]);
            // Supports that are not solid, or for which func_147438_o returns an object, are
            // skipped.
            if (supportBlock == Blocks.field_150350_a || !supportBlock.func_149688_o().func_76220_a() ||
                    mc.field_71441_e.func_147438_o(support[0], support[1], support[2]) != null) continue;
            // The aim point is the support centre moved 0.49 toward the target, just inside the
            // shared face; for the support below, aimY is y - 0.01.
            double aimX = support[0] + 0.5 + (x - support[0]) * 0.49;
            double aimY = support[1] + 0.5 + (y - support[1]) * 0.49;
            double aimZ = support[2] + 0.5 + (z - support[2]) * 0.49;
            Vec3 eye = Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
                    mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(), mc.field_71439_g.field_70161_v);
            // The ray must hit exactly this support on the face recorded in support[3], within a
            // squared distance of 16; otherwise something else is in the way.
            MovingObjectPosition visibleFace = mc.field_71441_e.func_72933_a(eye, Vec3.func_72443_a(aimX, aimY, aimZ));
            if (visibleFace == null || visibleFace.field_72311_b != support[0] || visibleFace.field_72312_c != support[1] ||
                    visibleFace.field_72309_d != support[2] || visibleFace.field_72310_e != support[3] ||
                    eye.func_72436_e(visibleFace.field_72307_f) > 16.0) continue;
            // Aiming then uses the real hit point rather than the computed one.
            Vec3 hit = visibleFace.field_72307_f;
            aimX = hit.field_72450_a; aimY = hit.field_72448_b; aimZ = hit.field_72449_c;
            double dx = aimX - mc.field_71439_g.field_70165_t, dz = aimZ - mc.field_71439_g.field_70161_v;
            double dy = aimY - mc.field_71439_g.field_70163_u - mc.field_71439_g.func_70047_e();
            // Yaw and pitch come from the eye-to-hit offset; pitch is negative when the hit is
            // above the eye.
            float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
            float pitch = (float) (-Math.atan2(dy, Math.hypot(dx, dz)) * 180.0 / Math.PI);
            camera.look(yaw, pitch);
            MovingObjectPosition aimed = mc.field_71476_x;
            boolean targeted = aimed != null && aimed.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK &&
                    aimed.field_72311_b == support[0] && aimed.field_72312_c == support[1]
                    && aimed.field_72309_d == support[2] && aimed.field_72310_e == support[3];
            // Reach is capped at 4 blocks. Until the gate reports ready, true is returned and
            // later supports are not tried on this tick.
            if (!placementAim.ready(support[0], support[1], support[2], targeted,
                    Math.sqrt(eye.func_72436_e(hit)), Math.min(4.0, mc.field_71442_b.func_78757_d()),
                    MathHelper.func_76142_g(yaw - mc.field_71439_g.field_70177_z),
                    pitch - mc.field_71439_g.field_70125_A)) {
                status = "Aiming at return step support";
                return true;
            }
            // aimed is non-null here because targeted required it; its hit vector is passed to the
            // placement call.
            if (mc.field_71442_b.func_78760_a(mc.field_71439_g, mc.field_71441_e, mc.field_71439_g.func_70694_bm(),
                    support[0], support[1], support[2], support[3], aimed.field_72307_f)) {
                // On success the target is recorded for tick, and a jump also records the
                // intermediate waypoint at py + 1.
                pendingReturnPlacement = new int[] {x, y, z};
                returnPlacementAimTicks = 0;
                placementAim.reset();
                pendingReturnWaypoint = jump ? new int[] {next[0], py + 1, next[2]} : null;
                returnPlacementTicks = 0;
                status = "Placing a checked block for the return step";
                return true;
            }
        }
        // No support was visible and reachable this tick.
        abandonAttempt(mc);
        return false;
    }

    /**
     * The pending target is left alone; callers clear it themselves when needed.
     */
    private void restoreReturnPlacementSlot(Minecraft mc) {
        placementAim.reset();
        if (returnPlacementSlot >= 0 && mc.field_71439_g != null) { mc.field_71439_g.field_71071_by.field_70461_c = returnPlacementSlot; mc.field_71442_b.func_78765_e(); }
        returnPlacementSlot = -1;
        activeReturnWaypoint = null;
        returnPlacementAimTicks = 0;
    }

    /**
     * Clears the pending target, the waypoint and the wait counter, then restores the slot.
     */
    private void abandonAttempt(Minecraft mc) {
        pendingReturnPlacement = null;
        pendingReturnWaypoint = null;
        returnPlacementTicks = 0;
        restoreReturnPlacementSlot(mc);
    }

    /**
     * Searches slots 0 to 8 or from 9 to the end. A block must not be a BlockFalling, must have no
     * tile entity and must pass the material checks. Either of two specific blocks returns at
     * once; otherwise the first suitable slot, or -1, is returned.
     */
    private int findPlaceableBlock(Minecraft mc, boolean hotbarOnly) {
        int end = hotbarOnly ? 9 : mc.field_71439_g.field_71071_by.field_70462_a.length;
        int start = hotbarOnly ? 0 : 9;
        int fallback = -1;
        for (int i = start; i < end; i++) {
            ItemStack stack = mc.field_71439_g.field_71071_by.func_70301_a(i);
            if (stack == null || !(stack.func_77973_b() instanceof ItemBlock)) continue;
            Block block = ((ItemBlock) stack.func_77973_b()).field_150939_a;
            if (block == null) continue;
            boolean suitable = !(block instanceof BlockFalling) && !block.func_149688_o().func_76224_d() &&
                    !block.hasTileEntity(0) && block.func_149688_o().func_76220_a() && block.func_149721_r();
            if (!suitable) continue;
            if (block == Blocks.field_150347_e) return i;
            if (block == Blocks.field_150346_d) return i;
            if (fallback < 0) fallback = i;
        }
        return fallback;
    }
}
