package com.ralsato.lootgamesolver.client.puzzle;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;
import com.ralsato.lootgamesolver.minecraft.LootGamesBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

public final class PuzzleTileNavigator {
    private final BaritoneNavigationBridge navigation = new BaritoneNavigationBridge();
    private final List<int[]> tried = new ArrayList<>();
    private int[] tile, goal;
    private int stalled, busyTicks;
    private double lastX, lastZ;
    private boolean directMoving, sprintKeyPressed;

    public boolean moving() { return directMoving || goal != null; }
    public void pause(boolean value) { if (moving()) navigation.setPaused(value); }

    /**
     * Returns true while the tile is in range or an approach is under way, and false when inputs
     * are null or no stand spot could be started.
     */
    public boolean tick(Minecraft mc, int[] pos) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71442_b == null || pos == null) {
            stop();
            return false;
        }

        double rx = pos[0] + .5 - mc.field_71439_g.field_70165_t;
        double ry = pos[1] + .999 - mc.field_71439_g.field_70163_u - mc.field_71439_g.func_70047_e();
        double rz = pos[2] + .5 - mc.field_71439_g.field_70161_v;
        double horizontal = Math.hypot(rx, rz);
        // Capped at 4 and kept 0.2 under the value from func_78757_d, so the tile stays in range
        // after small drift.
        double reach = Math.min(4, mc.field_71442_b.func_78757_d() - .2);
        double tight = 2.2;
        // Close enough to act without moving: within 1.6 horizontally or 2.2 of the aim point, and
        // only if the top face is visible.
        boolean closeTarget = (horizontal <= 1.6 || withinReach(rx, ry, rz, tight)) && LootGamesBridge.topFaceVisible(mc, pos);
        boolean directRange = withinReach(rx, ry, rz, reach) && LootGamesBridge.topFaceVisible(mc, pos);
        if (closeTarget) {
            stop();
            return true;
        }
        // Steer straight at the tile when the height gap is under 1.4 and it is under 8 away.
        // Dividing by horizontal is fine because anything at 1.6 or less already returned.
        if (Math.abs(mc.field_71439_g.field_70163_u - (pos[1] + 1)) < 1.4 && horizontal < 8 && LootGamesBridge.topFaceVisible(mc, pos)) {
            stopRoute();
            double speed = .3;
            mc.field_71439_g.field_70159_w = rx / horizontal * speed;
            mc.field_71439_g.field_70179_y = rz / horizontal * speed;
            mc.field_71439_g.func_70031_b(true);
            if (mc.field_71439_g.field_70123_F && mc.field_71439_g.field_70122_E) mc.field_71439_g.func_70664_aZ();
            directMoving = true;
            return true;
        }

        directMoving = false;
        boolean atGoal = goal == null || navigation.state() != BaritoneNavigationBridge.State.RUNNING
                || atApproachGoal(mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70121_D.field_72338_b, mc.field_71439_g.field_70161_v, goal)
                || navigation.completed();
        boolean usableHere = directRange && (closeTarget || atGoal);
        // When the tile changes, an existing route survives only if its goal still reaches and
        // sees the new tile. Rejected spots apply per tile, so they are cleared.
        if (!Arrays.equals(tile, pos)) {
            boolean keep = keepApproachForNewTile(mc, goal, pos, reach, usableHere,
                    navigation.state() == BaritoneNavigationBridge.State.RUNNING);
            if (!keep) stop();
            tile = pos.clone();
            tried.clear();
        }
        if (usableHere) {
            stopRoute();
            return true;
        }
        if (goal != null) {
            double gx = goal[0] + .5 - mc.field_71439_g.field_70165_t, gz = goal[2] + .5 - mc.field_71439_g.field_70161_v;
            // 0.49 is 0.7 squared, so sprinting stops within 0.7 blocks of the goal.
            boolean shouldSprint = gx * gx + gz * gz > .49 && mc.field_71439_g.field_70122_E
                    && !mc.field_71439_g.func_70093_af() && mc.field_71439_g.func_71024_bL().func_75116_a() > 6;
            if (navigation.state() == BaritoneNavigationBridge.State.RUNNING) {
                navigation.setSprinting(shouldSprint);
                if (shouldSprint) {
                    mc.field_71439_g.func_70031_b(true);
                    if (mc.field_71474_y != null && mc.field_71474_y.field_151444_V != null) {
                        KeyBinding.func_74510_a(mc.field_71474_y.field_151444_V.func_151463_i(), true);
                        sprintKeyPressed = true;
                    }
                } else releaseSprintKey();
            }
            double moved = (mc.field_71439_g.field_70165_t - lastX) * (mc.field_71439_g.field_70165_t - lastX)
                    + (mc.field_71439_g.field_70161_v - lastZ) * (mc.field_71439_g.field_70161_v - lastZ);
            // Squared distance, so progress needs 0.2 blocks. The baseline only moves on progress,
            // so slow creeping still adds up and resets the count.
            if (moved >= .04) { lastX = mc.field_71439_g.field_70165_t; lastZ = mc.field_71439_g.field_70161_v; stalled = 0; }
            else stalled++;
            // Try jumping over small obstacles while the route is stuck
            if (stalled >= 6 && stalled <= 18 && mc.field_71439_g.field_70122_E) mc.field_71439_g.func_70664_aZ();
            // A stuck route gets 30 ticks, then its goal is marked as tried so it is not chosen
            // again for this tile.
            if (navigation.state() == BaritoneNavigationBridge.State.RUNNING && stalled < 30) return true;
            tried.add(goal);
            stopRoute();
        }

        List<int[]> candidates = new ArrayList<>();
        int y = pos[1] + 1;
        for (int x = pos[0] - 3; x <= pos[0] + 3; x++)
            for (int z = pos[2] - 3; z <= pos[2] + 3; z++) {
                int[] candidate = new int[]{x, y, z};
                if (sameFeetBlock(mc.field_71439_g.field_70165_t, mc.field_71439_g.field_70121_D.field_72338_b, mc.field_71439_g.field_70161_v, candidate)
                        || contains(tried, candidate)
                        || !ExplorerTerrain.puzzleCenterStandable(mc.field_71441_e, x, y, z)
                        || !ExplorerTerrain.safe(mc.field_71441_e, x, y, z)) continue;
                // Only the tile's own column is under 0.8 from its centre. The reach check uses
                // eye height plus 0.001, matching ry in tick when standing one block above the
                // tile.
                double cx = x + .5 - pos[0] - .5, cz = z + .5 - pos[2] - .5;
                double centerDistance = Math.hypot(cx, cz);
                if (centerDistance < .8 || !withinReach(cx, mc.field_71439_g.func_70047_e() + .001, cz, reach)) continue;
                if (!LootGamesBridge.topFaceVisibleFrom(mc, pos, x + .5, y + mc.field_71439_g.func_70047_e(), z + .5)) continue;
                candidates.add(candidate);
            }
        // Prefer spots close to the player, weighting distance from the tile more heavily
        candidates.sort(Comparator.comparingDouble(candidate -> {
            double centering = Math.hypot(candidate[0] + .5 - pos[0] - .5, candidate[2] + .5 - pos[2] - .5);
            // Squared distance plus twice the squared centring. For example, 3 away and 1 off
            // centre scores 9 + 2 = 11.
            return mc.field_71439_g.func_70092_e(candidate[0] + .5, candidate[1], candidate[2] + .5)
                    + centering * centering * 2;
        }));
        for (int[] candidate : candidates) {
            BaritoneNavigationBridge.Start result = navigation.startPuzzleTileApproach(
                    candidate[0], candidate[1], candidate[2]);
            if (result == BaritoneNavigationBridge.Start.STARTED) {
                goal = candidate;
                stalled = 0;
                busyTicks = 0;
                lastX = mc.field_71439_g.field_70165_t;
                lastZ = mc.field_71439_g.field_70161_v;
                return true;
            }
            // A busy start keeps this returning true for 19 ticks. The counter resets only on a
            // start or stop().
            if (result == BaritoneNavigationBridge.Start.BUSY) return ++busyTicks < 20;
            tried.add(candidate);
        }
        return false;
    }

    private void stopRoute() {
        if (goal != null) navigation.stop();
        releaseSprintKey();
        goal = null;
        stalled = 0;
    }

    /** Releases the sprint key once after a route pressed it, as the explorer's routes do. */
    private void releaseSprintKey() {
        if (!sprintKeyPressed) return;
        sprintKeyPressed = false;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71474_y != null && mc.field_71474_y.field_151444_V != null)
            KeyBinding.func_74510_a(mc.field_71474_y.field_151444_V.func_151463_i(), false);
    }

    public static boolean withinReach(double dx, double dy, double dz, double reach) {
        return reach > 0 && dx * dx + dy * dy + dz * dz <= reach * reach;
    }

    public static boolean keepApproachForNewTile(boolean usable,
            boolean hasGoal, boolean navigationRunning) {
        return usable && hasGoal && navigationRunning;
    }

    public static boolean keepApproachForNewTile(Minecraft mc, int[] goal,
            int[] target, double reach, boolean usable, boolean running) {
        if (!running || goal == null || target == null) return false;
        if (usable) return true;
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return false;
        double eyeHeight = mc.field_71439_g.func_70047_e();
        double dx = goal[0] + .5 - target[0] - .5;
        double dz = goal[2] + .5 - target[2] - .5;
        if (!withinReach(dx, eyeHeight + .001, dz, reach)) return false;
        return LootGamesBridge.topFaceVisibleFrom(mc, target, goal[0] + .5,
                goal[1] + eyeHeight, goal[2] + .5);
    }

    public static boolean sameFeetBlock(double x, double y, double z, int[] pos) {
        return (int) Math.floor(x) == pos[0] && (int) Math.floor(y) == pos[1]
                && (int) Math.floor(z) == pos[2];
    }

    public static boolean atApproachGoal(double x, double y, double z, int[] goal) {
        double dx = x - goal[0] - .5, dz = z - goal[2] - .5;
        // The same block row and within 0.55 of the goal centre.
        return Math.floor(y) == goal[1] && dx * dx + dz * dz <= .55 * .55;
    }

    private static boolean contains(List<int[]> blocks, int[] pos) {
        for (int[] block : blocks) if (Arrays.equals(block, pos)) return true;
        return false;
    }

    public void stop() {
        stopRoute();
        directMoving = false;
        tile = null;
        tried.clear();
        busyTicks = 0;
    }
}
