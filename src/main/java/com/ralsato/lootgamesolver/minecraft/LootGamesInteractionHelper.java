/*
 * Aims the local player at LootGames blocks and right-clicks them on the client. Each activate
 * method first checks that the block at the coordinates belongs to LootGames, and may let a
 * FoliageClearer act first. It then selects a hotbar item that is not a block and turns the player
 * toward a point on the block found by ray tracing from the eyes. Finally it clicks through
 * BaritoneBlockBridge, and where the method allows, falls back to the controller's own
 * right-click. The visibility helpers share targetHit as their test that a ray stopped on exactly
 * the wanted block.
 */
package com.ralsato.lootgamesolver.minecraft;

import com.ralsato.lootgamesolver.LootGameSolver;
import com.ralsato.lootgamesolver.client.AimHelper;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;

public final class LootGamesInteractionHelper {

    private LootGamesInteractionHelper() {
    }

    /**
     * True only for a block hit whose coordinates match and which carries a hit vector, so callers
     * can use that vector for aiming and clicking without a null check.
     */
    public static boolean targetHit(MovingObjectPosition hit, int x, int y, int z) {
        return hit != null && hit.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK
                && hit.field_72311_b == x && hit.field_72312_c == y && hit.field_72309_d == z
                && hit.field_72307_f != null;
    }

    /**
     * First follows the player's current look ray out to the controller's reach, so an existing
     * aim is reused. Otherwise it casts one ray straight at a point inside the block. Returns null
     * when neither ray lands on the block.
     */
    public static MovingObjectPosition visibleTarget(Minecraft mc, int x, int y, int z) {
        Vec3 eye = Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(), mc.field_71439_g.field_70161_v);
        Vec3 look = mc.field_71439_g.func_70676_i(1.0f);
        double reach = mc.field_71442_b.func_78757_d();
        MovingObjectPosition hit = mc.field_71441_e.func_72933_a(eye,
                eye.func_72441_c(look.field_72450_a * reach, look.field_72448_b * reach, look.field_72449_c * reach));
        if (targetHit(hit, x, y, z)) return hit;

        // Picks a height inside the block from the eye's side: above the block aims near its top,
        // below aims near its bottom, level aims at the middle. For y = 64 and an eye at 66.6 the
        // point is 64.99, so the ray meets the top face.
        double targetY = eye.field_72448_b > y + 1.0 ? y + 0.99 : eye.field_72448_b < y ? y + 0.01 : y + 0.5;
        Vec3 directTarget = Vec3.func_72443_a(x + 0.5, targetY, z + 0.5);
        // Squared distance against squared reach avoids a square root; a target beyond reach is
        // not traced at all.
        if (eye.func_72436_e(directTarget) <= reach * reach) {
            hit = mc.field_71441_e.func_72933_a(eye, directTarget);
            if (targetHit(hit, x, y, z)) return hit;
        }
        return null;
    }

    /**
     * Unlike visibleTarget, ignores reach and tests only the ray to the exact block centre.
     * Returns false on a short array or a missing player or world.
     */
    public static boolean hasClearView(Minecraft mc, int[] position) {
        if (position == null || position.length < 3 || mc.field_71439_g == null || mc.field_71441_e == null) return false;
        Vec3 eye = Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(), mc.field_71439_g.field_70161_v);
        Vec3 center = Vec3.func_72443_a(position[0] + 0.5, position[1] + 0.5, position[2] + 0.5);
        return targetHit(mc.field_71441_e.func_72933_a(eye, center), position[0], position[1], position[2]);
    }

    public static boolean topFaceVisible(Minecraft mc, int[] position) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || position == null) return false;
        return topFaceVisibleFrom(mc, position, mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(), mc.field_71439_g.field_70161_v);
    }

    /**
     * The eye may be any point, not only the player's. The end point sits just under the top
     * surface, and side 1 is the upward face, so a ray that strikes a side face or the bottom
     * fails.
     */
    public static boolean topFaceVisibleFrom(Minecraft mc, int[] position, double x, double y, double z) {
        if (mc == null || mc.field_71441_e == null || position == null) return false;
        Vec3 eye = Vec3.func_72443_a(x, y, z);
        Vec3 top = Vec3.func_72443_a(position[0] + 0.5, position[1] + 0.999, position[2] + 0.5);
        MovingObjectPosition hit = mc.field_71441_e.func_72933_a(eye, top);
        return targetHit(hit, position[0], position[1], position[2]) && hit.field_72310_e == 1;
    }

    /**
     * Samples 27 points inside the block, every combination of 0.5, 0.15 and 0.85 per axis,
     * starting at the centre. Returns the first point whose ray hits the block, skipping points
     * beyond a reach capped at 4.2.
     */
    public static MovingObjectPosition visibleMasterFace(Minecraft mc, int x, int y, int z) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71442_b == null) return null;
        Vec3 eye = Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(), mc.field_71439_g.field_70161_v);
        double reach = Math.min(4.2, mc.field_71442_b.func_78757_d());
        double[] offsets = new double[]{0.5, 0.15, 0.85};
        for (double ox : offsets) {
            for (double oy : offsets) {
                for (double oz : offsets) {
                    Vec3 point = Vec3.func_72443_a(x + ox, y + oy, z + oz);
                    if (eye.func_72436_e(point) > reach * reach) continue;
                    MovingObjectPosition hit = mc.field_71441_e.func_72933_a(eye, point);
                    if (targetHit(hit, x, y, z)) return hit;
                }
            }
        }
        return null;
    }

    /**
     * Prefers the first empty hotbar slot, then the first slot whose item is not an ItemBlock, so
     * a right-click does not place a block. Each switch is followed by func_78765_e on the
     * controller. Every path returns true, and the held item stays when all nine slots hold
     * blocks.
     */
    public static boolean selectSafeInteractionItem(Minecraft mc) {
        ItemStack held = mc.field_71439_g.func_70694_bm();
        // An empty hand places nothing, so no switch is needed.
        if (held == null) return true;
        int fallbackSlot = -1;
        for (int slot = 0; slot < 9; slot++) {
            ItemStack candidate = mc.field_71439_g.field_71071_by.func_70301_a(slot);
            if (candidate == null) {
                mc.field_71439_g.field_71071_by.field_70461_c = slot;
                if (mc.field_71442_b != null) mc.field_71442_b.func_78765_e();
                return true;
            }
            if (fallbackSlot == -1 && !(candidate.func_77973_b() instanceof ItemBlock)) {
                fallbackSlot = slot;
            }
        }
        if (fallbackSlot != -1) {
            mc.field_71439_g.field_71071_by.field_70461_c = fallbackSlot;
            if (mc.field_71442_b != null) mc.field_71442_b.func_78765_e();
            return true;
        }
        // No empty or non-block slot: keep the current item
        return true;
    }

    public static boolean preparePlayerPositionAndAim(EntityPlayer player, int x, int y, int z) {
        return preparePlayerPositionAndAim(player, x, y, z, false);
    }

    /**
     * Only turns the player; position is left alone. Fails without turning when the aim point is
     * farther than 4.2 blocks, since 17.64 is 4.2 squared.
     */
    public static boolean preparePlayerPositionAndAim(EntityPlayer player, int x, int y, int z, boolean top) {
        if (player == null) return false;
        // Aim near the bottom, middle or top of the block depending on eye height.
        double eyeY = player.field_70163_u + player.func_70047_e();
        // With an eye at 65.62 and y = 64 the eye is above y + 1, giving 64.95; an eye at 64.6
        // gives 64.5. With top set, the point is 64.95 unless the eye is below the block.
        double targetY = eyeY < y ? y + 0.05 : (top || eyeY > y + 1.0 ? y + 0.95 : y + 0.5);
        double dx = x + 0.5 - player.field_70165_t;
        double dy = targetY - eyeY;
        double dz = z + 0.5 - player.field_70161_v;
        double distSq = dx * dx + dy * dy + dz * dz;
        if (distSq > 17.64) return false;
        float yaw = AimHelper.calculateYaw(dx, dz);
        float pitch = AimHelper.calculatePitch(dx, dy, dz);
        player.field_70177_z = yaw;
        player.field_70125_A = pitch;
        return true;
    }

    /**
     * Meant to be called repeatedly; each call either aims or nudges the player. Returns true only
     * when the player is grounded, stands with feet at y + 1, and is within 0.18 horizontally of
     * the block centre.
     */
    public static boolean prepareExactCenterAndAim(EntityPlayer player, int x, int y, int z) {
        if (player == null) return false;
        double dx = x + 0.5 - player.field_70165_t;
        double dz = z + 0.5 - player.field_70161_v;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        int footY = (int) Math.floor(player.field_70121_D.field_72338_b);
        if (player.field_70122_E && footY == y + 1 && !(horizontal > 0.18)) {
            float yaw = AimHelper.calculateYaw(dx, dz);
            double dy = (y + 0.5) - player.field_70163_u - player.func_70047_e();
            // Pitch comes from the horizontal distance here; a target above the eye (positive dy)
            // gives a negative pitch.
            float pitch = (float) (-Math.atan2(dy, horizontal) * 180.0 / Math.PI);
            player.field_70177_z = yaw;
            player.field_70125_A = pitch;
            return true;
        }
        if (horizontal > 0.18) {
            // The push toward the centre grows with distance but is capped at 0.045. At a
            // horizontal distance of 0.3 the step is (0.3 - 0.12) * 0.12 = 0.0216.
            double step = Math.min(0.045, (horizontal - 0.12) * 0.12);
            player.field_70159_w += (dx / horizontal) * step;
            player.field_70179_y += (dz / horizontal) * step;
        } else if (footY < y + 1 && player.field_70122_E) {
            player.func_70664_aZ();
        }
        return false;
    }

    /**
     * Accepts the block when either its Block or its tile entity's class name is recognised as a
     * master by LootGamesTileAccess.
     */
    public static boolean activateMaster(Minecraft mc, int x, int y, int z) {
        if (mc.field_71441_e == null || mc.field_71439_g == null || mc.field_71442_b == null) return false;
        Block master = mc.field_71441_e.func_147439_a(x, y, z);
        boolean valid = LootGamesTileAccess.isMasterBlock(master);
        if (!valid) {
            TileEntity te = mc.field_71441_e.func_147438_o(x, y, z);
            if (te != null && LootGamesTileAccess.isMasterTile(te.getClass().getName())) valid = true;
        }
        if (!valid) return false;
        if (!selectSafeInteractionItem(mc)) return false;
        MovingObjectPosition hit = visibleMasterFace(mc, x, y, z);
        if (hit == null) return false;
        // Aims at the exact point the sampled ray reached, not at the block centre.
        double dx = hit.field_72307_f.field_72450_a - mc.field_71439_g.field_70165_t;
        double dy = hit.field_72307_f.field_72448_b - mc.field_71439_g.field_70163_u - mc.field_71439_g.func_70047_e();
        double dz = hit.field_72307_f.field_72449_c - mc.field_71439_g.field_70161_v;
        mc.field_71439_g.field_70177_z = AimHelper.calculateYaw(dx, dz);
        mc.field_71439_g.field_70125_A = AimHelper.calculatePitch(dx, dy, dz);
        int side = hit.field_72310_e;
        Vec3 hitVec = hit.field_72307_f;
        // A successful bridge click ends here. Otherwise the controller's right-click runs with
        // the held item, the arm swings, and the controller's result is returned.
        if (BaritoneBlockBridge.click(mc, x, y, z, side, hitVec, false)) return true;
        boolean direct = mc.field_71442_b.func_78760_a(mc.field_71439_g, mc.field_71441_e,
                mc.field_71439_g.func_70694_bm(), x, y, z, side, hitVec);
        mc.field_71439_g.func_71038_i();
        return direct;
    }

    /**
     * Aim is set by preparePlayerPositionAndAim before looking for a hit, so the first ray in
     * visibleTarget already uses the new look direction.
     */
    public static boolean activateFloorActivator(Minecraft mc, int[] position, FoliageClearer foliageClearer) {
        if (position == null || mc.field_71441_e == null || mc.field_71439_g == null || mc.field_71442_b == null) {
            return false;
        }
        int x = position[0], y = position[1], z = position[2];
        if (!LootGamesTileAccess.isFloorActivator(mc.field_71441_e.func_147439_a(x, y, z))) return false;
        if (mc.field_71441_e.func_147439_a(x, y, z).getClass().getName()
                .equals("ru.timeconqueror.lootgames.common.block.MSActivatorBlock")
                && foliageClearer != null) {
            // When clearLine returns true, this returns false without clicking, leaving the click
            // to a later call.
            if (foliageClearer.clearLine(mc, x, y, z)) return false;
        }
        if (!selectSafeInteractionItem(mc)) return false;
        if (!preparePlayerPositionAndAim(mc.field_71439_g, x, y, z)) return false;

        MovingObjectPosition hit = visibleTarget(mc, x, y, z);
        int side = 1;
        Vec3 hitVec = null;
        if (hit != null) {
            side = hit.field_72310_e;
            hitVec = hit.field_72307_f;
        } else {
            double eyeY = mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e();
            side = eyeY < y ? 0 : 1;
            hitVec = Vec3.func_72443_a(x + 0.5, y + (side == 0 ? 0.0 : 1.0), z + 0.5);
        }

        if (BaritoneBlockBridge.click(mc, x, y, z, side, hitVec, false)) return true;
        boolean direct = mc.field_71442_b.func_78760_a(mc.field_71439_g, mc.field_71441_e,
                mc.field_71439_g.func_70694_bm(), x, y, z, side, hitVec);
        mc.field_71439_g.func_71038_i();
        return direct;
    }

    /**
     * Any exception is logged at debug level and turned into false.
     */
    public static boolean activateBoardCenter(Minecraft mc, Object game, int[] position,
                                              FoliageClearer foliageClearer) {
        try {
            if (game == null || mc.field_71441_e == null || mc.field_71439_g == null
                    || mc.field_71442_b == null || position == null) return false;
            int x = position[0], y = position[1], z = position[2];
            if (game.getClass().getName().equals(LootGamesTileAccess.MS_GAME)
                    && foliageClearer != null) {
                if (foliageClearer.clearLine(mc, x, y, z)) return false;
            }
            double dx = x + 0.5 - mc.field_71439_g.field_70165_t;
            double dy = y + 0.5 - mc.field_71439_g.field_70163_u - mc.field_71439_g.func_70047_e();
            double dz = z + 0.5 - mc.field_71439_g.field_70161_v;
            double reach = Math.min(4.0, mc.field_71442_b.func_78757_d());
            // Reach is capped at 4.0 and measured to the block centre, tighter than the 4.2 limit
            // in preparePlayerPositionAndAim.
            if (dx * dx + dy * dy + dz * dz > reach * reach) return false;
            if (!selectSafeInteractionItem(mc)) return false;
            if (!preparePlayerPositionAndAim(mc.field_71439_g, x, y, z)) return false;

            MovingObjectPosition hit = visibleTarget(mc, x, y, z);
            if (hit == null) return false;
            // There is no controller fallback here; the result is the bridge click alone.
            return BaritoneBlockBridge.click(mc, x, y, z, hit.field_72310_e, hit.field_72307_f, false);
        } catch (Exception e) {
            LootGameSolver.LOG.debug("Could not activate the LootGames board center", e);
            return false;
        }
    }
}
