/*
 * Turns the next route waypoint into movement input for the local player on each call to follow:
 * forward and sideways values, a jump flag, and the sprint state with its key binding. Forward and
 * sideways come from the world-space offset to the waypoint, rotated into the player's yaw frame
 * and scaled by a speed cap. Jumping covers ledges and reward chests too high to step onto,
 * blocked movement, water, and a timed chest-pit escape. That escape is armed by boostChestPitJump
 * and counts down on later follow calls.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import com.ralsato.lootgamesolver.client.loot.RewardChestGeometry;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockChest;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.AxisAlignedBB;

/**
 * Translates the next route waypoint into low-level vanilla movement input.
 *
 * This class owns the steering/jump/sprint policy while following a planned path.
 */
public final class ExplorerRouteFollower {

    /**
     * Ticks left in the chest-pit jump window; boostChestPitJump sets it to 12 and each follow
     * call lowers it by one, so the window spans 12 follow calls.
     */
    private int chestPitJumpBoostTicks;

    public void boostChestPitJump() {
        chestPitJumpBoostTicks = 12;
    }

    public void follow(Minecraft mc, NavigationInput input, List<int[]> route, int[] next, int footY, float turn,
            double distance, double dx, double dz, boolean centering, boolean movingToPuzzleCenter, boolean digging,
            boolean returning) {
        // Both the next waypoint and the one after it sit at foot level, the target is more than
        // 0.85 blocks away and the heading error is under 16 degrees.
        boolean shortClearRun = route.size() >= 2 && next[1] == footY && route.get(1)[1] == footY
                && distance > 0.85 && Math.abs(turn) < 16F;
        // The third alternative needs next, route[1] and route[2] evenly spaced on one line at
        // foot level: next (0,y,0), route[1] (1,y,0), route[2] (2,y,0) gives 2-0 == 2*(1-0); both
        // later cells must also be safe. Straight movement only raises the non-centering speed cap
        // from 0.95 to 1.0.
        boolean straight = !digging && !mc.field_71439_g.func_70090_H()
                && next[1] == footY && (movingToPuzzleCenter || shortClearRun
                || route.size() == 1 && distance > 0.35
                || route.size() >= 3 && !mc.field_71439_g.func_70090_H()
                && route.get(1)[1] == footY && route.get(2)[1] == footY
                && route.get(2)[0] - next[0] == 2 * (route.get(1)[0] - next[0])
                && route.get(2)[2] - next[2] == 2 * (route.get(1)[2] - next[2])
                && ExplorerTerrain.safe(mc.field_71441_e, route.get(1)[0], footY, route.get(1)[2])
                && ExplorerTerrain.safe(mc.field_71441_e, route.get(2)[0], footY, route.get(2)[2]));
        if (input == null) return;
        // Stop moving forward on sharp turns; ease off only when approaching the final waypoint.
        input.forward = Math.abs(turn) > 35F ? 0F : route.size() == 1 && !movingToPuzzleCenter
                ? (float) Math.min(1.0, distance * 1.5) : 1F;
        Block nextBlock = mc.field_71441_e.func_147439_a(next[0], next[1], next[2]);
        AxisAlignedBB nextBox = nextBlock.func_149668_a(mc.field_71441_e, next[0], next[1], next[2]);
        double targetSurface = ExplorerTerrain.walkSurfaceY(mc.field_71441_e, next[0], next[1], next[2]);
        // With a known walk surface, rise is measured from the bottom of the player's bounding
        // box, e.g. a slab top 0.5 above the feet gives 0.5. Without one it falls back to
        // whole-block height difference.
        double rise = targetSurface >= 0 ? targetSurface - mc.field_71439_g.field_70121_D.field_72338_b
                : next[1] - footY;
        // Rises up to 0.55 are handled by the normal step-up, so the jump logic below is skipped
        // for them.
        boolean canStepUp = targetSurface >= 0 && rise > 0 && rise <= 0.55;
        // A chest whose collision top is 0.45 to 1.0 blocks above the feet is too tall to step
        // onto but low enough to jump onto.
        boolean climbRewardChest = nextBlock instanceof BlockChest && nextBox != null
                && nextBox.field_72337_e - mc.field_71439_g.field_70121_D.field_72338_b > 0.45
                && nextBox.field_72337_e - mc.field_71439_g.field_70121_D.field_72338_b <= 1.0;
        // When returning, a reward chest ahead is an obstacle that has to be jumped over.
        boolean escapeRewardPit = returning && RewardChestGeometry.rewardChestAhead(mc, dx, dz);
        boolean climbSurface = NavigationSurfacePolicy.needsJump(mc.field_71439_g.field_70121_D.field_72338_b,
                targetSurface);
        boolean chestPitJump = returning && chestPitJumpBoostTicks > 0
                && RewardChestGeometry.isRewardChestPit(mc) && mc.field_71439_g.field_70122_E
                && Math.abs(turn) < 45F && distance < 4;
        // Decremented after chestPitJump has read it, so a fresh boost of 12 allows the jump on
        // the very next call.
        if (chestPitJumpBoostTicks > 0) chestPitJumpBoostTicks--;
        boolean inWater = mc.field_71439_g.func_70090_H();
        // A jump is wanted for a surface the surface policy flags, a climbable chest, a higher
        // block with no known surface, or a horizontal collision where the rise is unknown or
        // between 0.55 and about one block.
        boolean needsJump = !canStepUp && (climbSurface || climbRewardChest
                || targetSurface < 0 && next[1] > footY
                || mc.field_71439_g.field_70123_F && (targetSurface < 0 || rise > 0.55 && rise <= 1.001));
        // A collision widens the jump range from 1.65 to 2.2 blocks.
        boolean jumpDistance = distance <= 1.65 || mc.field_71439_g.field_70123_F && distance <= 2.2;
        input.hop = needsJump && (Math.abs(turn) < 45F || mc.field_71439_g.field_70123_F) && jumpDistance
                && (mc.field_71439_g.field_70122_E || inWater)
                || escapeRewardPit && Math.abs(turn) < 35F && distance < 2.5 && mc.field_71439_g.field_70122_E
                || chestPitJump
                // Always hold jump in water to keep swimming upward.
                || inWater;
        // Below 0.02 blocks the offset is too small to divide by, and the earlier forward value
        // stays.
        if (distance > 0.02) {
            double yaw = Math.toRadians(mc.field_71439_g.field_70177_z);
            // The cap is 0.4 or 0.75 while centering, otherwise 0.95 or 1.0. Only centering or the
            // final waypoint also limit it to distance*1.5, e.g. 0.3 blocks away gives 0.45.
            double speed = Math.min(centering ? movingToPuzzleCenter ? 0.75 : 0.4 : straight ? 1.0 : 0.95,
                    // Slow down only for the final waypoint or while centering, not on every step
                    // of a longer route.
                    !centering && route.size() > 1 ? 1.0 : distance * 1.5);
            // Rotates the unit offset into the player's frame. At yaw 0, sin is 0 and cos is 1, so
            // forward = dz/distance and sideways = dx/distance before scaling.
            input.forward = (float) (((-dx * Math.sin(yaw) + dz * Math.cos(yaw)) / distance) * speed);
            input.sideways = (float) (((dx * Math.cos(yaw) + dz * Math.sin(yaw)) / distance) * speed);
        }
        // Sprinting needs a roughly aligned heading (under 70 degrees), real forward input, and
        // the food value above 6.
        boolean wantSprint = !centering && !digging && !inWater && Math.abs(turn) < 70F && input.forward > 0.05F
                && mc.field_71439_g.func_71024_bL().func_75116_a() > 6;
        if (wantSprint) {
            input.forward = 1F;
            // Small heading errors while sprinting should not turn into sidesteps.
            if (Math.abs(turn) < 25F) input.sideways = 0F;
        } else if (inWater && Math.abs(turn) < 60F) {
            input.forward = 1F;
        }
        // Set every call, so sprinting stops as soon as any sprint condition fails.
        mc.field_71439_g.func_70031_b(wantSprint);
        if (mc.field_71474_y != null && mc.field_71474_y.field_151444_V != null) {
            // Hold the sprint key while sprinting; otherwise mirror the physical key state.
            KeyBinding.func_74510_a(mc.field_71474_y.field_151444_V.func_151463_i(),
                    wantSprint || GameSettings.func_100015_a(mc.field_71474_y.field_151444_V));
        }
    }
}
