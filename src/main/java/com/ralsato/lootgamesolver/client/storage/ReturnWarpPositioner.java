/*
 * Picks a standing spot near the player that lies within 15 blocks of a checkpoint and has a clear
 * 3x3 footprint, then moves the player onto its centre. start gathers up to 20 candidates, nearest
 * ring around the player first. tick, called every game tick, either nudges the player straight
 * toward the goal when close on the same floor or routes there through navigation, and falls back
 * to the next candidate when the goal stops being clear or routing ends. READY means the player is
 * grounded on the goal's floor near the block centre.
 */
package com.ralsato.lootgamesolver.client.storage;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class ReturnWarpPositioner {
    /**
     * Test for one block position, which lets footprint run against any check.
     */
    public interface Standable { boolean test(int x, int y, int z); }

    public enum Result { WORKING, READY, FAILED }

    private final BaritoneNavigationBridge navigation = new BaritoneNavigationBridge();

    public void pause(boolean paused) { navigation.setPaused(paused); }
    /**
     * Filled by start in search order; candidateIndex points at the current goal, and routed is
     * true while a navigation route is running.
     */
    private final List<int[]> candidates = new ArrayList<int[]>();
    private int[] goal;
    /**
     * ticks counts every call to tick on this instance, and tick fails once it passes 600.
     */
    private int ticks, candidateIndex;
    private boolean routed;

    public boolean start(Minecraft mc, int[] checkpoint) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || checkpoint == null
                || checkpoint.length != 3) return false;
        int px = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int py = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int pz = (int) Math.floor(mc.field_71439_g.field_70161_v);
        // Search outward in square rings around the player, within range of the checkpoint.
        for (int r = 0; r <= 8; r++) {
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                // Only cells on the border of ring r are taken, so r 0 is the player's own column
                // and r 1 adds the 8 cells around it.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                // dy 0 is tried with both signs and gives the same height twice; the duplicate
                // check keeps only one copy.
                for (int dy = 0; dy <= 2; dy++) for (int sign : new int[] {1, -1}) {
                    int y = py + sign * dy;
                    int x = px + dx, z = pz + dz;
                    double cx = x + 0.5 - checkpoint[0] - 0.5;
                    double cy = y - checkpoint[1] - 0.5;
                    double cz = z + 0.5 - checkpoint[2] - 0.5;
                    // The offset works out to x minus the checkpoint x (and likewise for z), and
                    // must be at most 225 squared, that is 15 blocks.
                    if (cx * cx + cy * cy + cz * cz > 225.0 || !clear(mc, x, y, z)) continue;
                    int[] candidate = {x, y, z};
                    boolean duplicate = false;
                    for (int[] existing : candidates) {
                        if (Arrays.equals(existing, candidate)) duplicate = true;
                    }
                    if (!duplicate) candidates.add(candidate);
                    if (candidates.size() >= 20) {
                        goal = candidates.get(0);
                        return true;
                    }
                }
            }
        }
        // With no clear spot start returns false and goal stays null, so tick fails.
        if (candidates.isEmpty()) return false;
        goal = candidates.get(0);
        return true;
    }

    /**
     * A spot is clear when ExplorerTerrain.safe accepts it and all nine cells of its 3x3 footprint
     * are standable.
     */
    public static boolean clear(Minecraft mc, int x, int y, int z) {
        return ExplorerTerrain.safe(mc.field_71441_e, x, y, z)
                && footprint(x, y, z, (sx, sy, sz) ->
                ExplorerTerrain.puzzleCenterStandable(mc.field_71441_e, sx, sy, sz));
    }

    public static boolean footprint(int x, int y, int z, Standable standable) {
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (!standable.test(x + dx, y, z + dz)) return false;
        }
        return true;
    }

    public Result tick(Minecraft mc) {
        if (goal == null || mc == null || mc.field_71439_g == null || mc.field_71441_e == null
                || mc.field_71462_r != null || mc.field_71439_g.field_70737_aN > 0
                || ++ticks > 600) return Result.FAILED;
        // A goal that is no longer clear is dropped for the next candidate.
        if (!clear(mc, goal[0], goal[1], goal[2])) return nextCandidate();
        double dx = (goal[0] + .5) - mc.field_71439_g.field_70165_t;
        double dz = (goal[2] + .5) - mc.field_71439_g.field_70161_v;
        // The player's feet must be within 0.2 of the goal's height to count as the same floor.
        boolean sameFloor = Math.abs(mc.field_71439_g.field_70121_D.field_72338_b - goal[1]) < .2;
        if (centered(dx, dz, sameFloor, mc.field_71439_g.field_70122_E)) {
            stop();
            mc.field_71439_g.field_70159_w = 0;
            mc.field_71439_g.field_70179_y = 0;
            return Result.READY;
        }
        // Close enough on the same floor: nudge directly instead of pathing.
        if (sameFloor && Math.hypot(dx, dz) < .8) {
            if (routed) {
                navigation.stop();
                routed = false;
            }
            double distance = Math.hypot(dx, dz);
            if (distance > .01) {
                // Motion of 0.07 points straight at the block centre; with dx 0.3 and dz 0.4 the
                // distance is 0.5, giving 0.042 and 0.056.
                mc.field_71439_g.field_70159_w = (dx / distance) * .07;
                mc.field_71439_g.field_70179_y = (dz / distance) * .07;
            }
            return Result.WORKING;
        }
        if (!routed) {
            if (navigation.startPuzzleTileApproach(goal[0], goal[1], goal[2])
                    != BaritoneNavigationBridge.Start.STARTED) return Result.FAILED;
            routed = true;
        } else if (navigation.state() != BaritoneNavigationBridge.State.RUNNING) {
            return nextCandidate();
        }
        return Result.WORKING;
    }

    private Result nextCandidate() {
        stop();
        // Fails once every candidate has been used.
        if (++candidateIndex >= candidates.size()) return Result.FAILED;
        goal = candidates.get(candidateIndex);
        return Result.WORKING;
    }

    public void stop() {
        if (routed) navigation.stop();
        routed = false;
    }

    /**
     * Centred means same floor, on the ground and less than 0.18 horizontally from the block
     * centre.
     */
    public static boolean centered(double dx, double dz, boolean sameFloor, boolean grounded) {
        return sameFloor && grounded && Math.hypot(dx, dz) < .18;
    }
}
