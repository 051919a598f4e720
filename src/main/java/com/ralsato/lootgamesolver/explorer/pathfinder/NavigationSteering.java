/*
 * Stateless helpers the explorer calls each tick or frame to steer along a route. They give a yaw
 * toward a point, pick a look-ahead point and decide when a waypoint is reached or passed. They
 * also splice route continuations and ease the camera toward a target yaw. All angles are in
 * degrees, and differences are wrapped into [-180, 180).
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;

import java.util.List;

/** Headings, waypoint arrival and camera easing for the explorer's own steering. */
public final class NavigationSteering {
    private static final double LOOK_AHEAD = 2.5, NEAR = 0.3;

    private NavigationSteering() {}

    /** Minecraft yaw from one point to another (0 faces +Z, 90 faces -X), kept near currentYaw. */
    public static float heading(double fromX, double fromZ, double toX, double toZ, float currentYaw) {
        double dx = toX - fromX, dz = toZ - fromZ;
        // Points closer than 0.001 blocks give no direction, so the current yaw is kept.
        if (dx * dx + dz * dz < 1.0E-6) return currentYaw;
        // Returns currentYaw plus the wrapped difference, so the target is never over 180 degrees
        // away; current 350 and a raw heading of 10 give 370, not 10.
        return currentYaw + wrap((float) Math.toDegrees(Math.atan2(-dx, dz)) - currentYaw);
    }

    /** Yaw toward the first route point at least 2.5 blocks off, else the last one not underfoot; null if none. */
    public static Float pathLookHeading(List<int[]> route, double px, double pz) {
        int[] aim = null;
        for (int[] point : route) {
            double distance = Math.hypot(point[0] + 0.5 - px, point[2] + 0.5 - pz);
            // Points within 0.3 blocks are underfoot and skipped; aim keeps the latest farther
            // point, so a route that ends nearby still yields its last point.
            if (distance > NEAR) aim = point;
            if (distance >= LOOK_AHEAD) break;
        }
        // A base yaw of 0 keeps the result in [-180, 180).
        return aim == null ? null : heading(px, pz, aim[0] + 0.5, aim[2] + 0.5, 0F);
    }

    /** The player has crossed the line through the waypoint square to the segment, close beside it. */
    public static boolean passed(double px, double pz, double segStartX, double segStartZ, double wpX, double wpZ) {
        double sx = wpX - segStartX, sz = wpZ - segStartZ, length = Math.hypot(sx, sz);
        // A segment shorter than 0.1 blocks has no usable direction, so nothing counts as passed.
        if (length < 0.1) return false;
        // A non-negative dot product with the segment direction means the player is at or beyond
        // the waypoint; the cross product over the length is the sideways distance, which must be
        // at most 0.6 blocks.
        double ox = px - wpX, oz = pz - wpZ;
        return ox * sx + oz * sz >= 0 && Math.abs(ox * sz - oz * sx) / length <= 0.6;
    }

    /** Arrival at a waypoint: closer for the last one; in water one block of height may differ. */
    public static boolean reached(double horizDist, int currentY, int waypointY, boolean inWater, boolean moreWaypointsAhead) {
        // With more waypoints ahead the radius is 0.45 blocks so steering flows on; the last
        // waypoint needs 0.25.
        return horizDist <= (moreWaypointsAhead ? 0.45 : 0.25)
                && (currentY == waypointY || inWater && Math.abs(currentY - waypointY) <= 1);
    }

    /** Appends a continuation; a point already on the route cuts the loop back to it. */
    public static void appendWithoutLoops(List<int[]> route, List<int[]> continuation) {
        for (int[] point : continuation) {
            int found = -1;
            // Searches backwards from the route's end for the latest earlier copy of the point.
            for (int i = route.size() - 1; i >= 0 && found < 0; i--) if (ExplorerGeometry.samePosition(route.get(i), point)) found = i;
            // Cutting after the found index drops the loop and keeps the point; route A, B, C with
            // continuation B becomes A, B.
            if (found >= 0) route.subList(found + 1, route.size()).clear();
            else route.add(point);
        }
    }

    /** The degrees to turn this frame toward target while walking: eased, at most 240 per second. */
    public static float cameraStep(float current, float target, double seconds) {
        // With ease 6 over 50 ms, a 30 degree gap gives a 9 degree step, inside the 12 degree
        // limit that 240 per second allows.
        return step(current, target, seconds, 6.0, 240.0, 0.5F);
    }

    /** The same for aimed looks (mining, placing): faster, settling well inside 2 degrees. */
    public static float interactionCameraStep(float current, float target, double seconds) {
        return step(current, target, seconds, 20.0, 900.0, 0.1F);
    }

    public static boolean yieldCameraToBaritone(boolean baritoneActive, boolean baritoneBreaking, boolean playerAttacking,
            int miningCameraCooldownTicks) {
        // The player's own attack always takes the camera; otherwise Baritone keeps it only while
        // active and either breaking or inside the mining cooldown.
        return playerAttacking || baritoneActive && (baritoneBreaking || miningCameraCooldownTicks > 0);
    }

    private static float step(float current, float target, double seconds, double ease, double rate, float deadZone) {
        float difference = wrap(target - current);
        if (Math.abs(difference) <= deadZone) return 0F;
        // Frame time is clamped to [0, 0.25] seconds, so a long stall cannot cause one huge turn.
        double time = Math.max(0.0, Math.min(seconds, 0.25)), limit = rate * time;
        // The eased share never exceeds the whole difference, since ease times time is capped at
        // 1.
        double move = difference * Math.min(1.0, ease * time);
        // The easing never stalls short of the dead zone.
        if (Math.abs(move) < deadZone) move = Math.copySign(Math.min(deadZone, Math.abs(difference)), difference);
        // The rate limit applies last, so it also trims the dead-zone nudge and gives 0 when no
        // time has passed.
        return (float) Math.max(-limit, Math.min(limit, move));
    }

    private static float wrap(float degrees) {
        // Java's % keeps the sign, so -190 stays -190 here and is moved to 170, while 190 becomes
        // -170.
        float value = degrees % 360F;
        if (value >= 180F) value -= 360F;
        if (value < -180F) value += 360F;
        return value;
    }
}
