/*
 * Holds side-effect-free checks made before storage commands: whether a trip destination is
 * configured for the observed world, whether a target string is well formed, and whether two
 * positions lie within a distance in the same dimension. StorageTarget.parse depends on
 * validTarget, so the forms accepted here bound what parse may split.
 */
package com.ralsato.lootgamesolver.client.storage;

import java.util.UUID;

/** Pure safety decisions upstream of all real storage commands. */
public final class StorageTripPolicy {
    private StorageTripPolicy() {}

    public static boolean destinationConfigured(boolean enabled, String setupWorld,
            String observedWorld, String destination, String[] targets) {
        // A disabled setting, any missing argument, or an observed world different from the one
        // recorded at setup rules out a trip; an empty setupWorld never matches.
        if (!enabled || setupWorld == null || setupWorld.isEmpty()
                || !setupWorld.equals(observedWorld) || destination == null
                || targets == null || targets.length == 0) {
            return false;
        }
        // One parseable target is enough here; invalid entries next to it are tolerated, and
        // nearMarkedTarget skips them when it parses each one.
        boolean marked = false;
        for (String target : targets) {
            if (validTarget(target)) {
                marked = true;
                break;
            }
        }
        if (!marked) {
            return false;
        }
        if ("/home".equals(destination)) {
            return true;
        }
        // Only "/home" exactly, or "/warp " followed by a name StorageCommand.validWarpName
        // accepts, qualifies; "/warp" without the trailing space fails.
        return destination.startsWith("/warp ")
                && StorageCommand.validWarpName(destination.substring(
                        "/warp ".length()));
    }

    public static boolean validTarget(String target) {
        if (target == null) {
            return false;
        }
        // Example: "block:0:10:64:-3" passes with y 64, "block:0:10:300:-3" fails the range check,
        // and "entity:0:abc" fails because UUID.fromString throws. NumberFormatException extends
        // IllegalArgumentException, so the single catch covers both kinds of parse failure.
        String[] fields = target.split(":");
        try {
            if (fields.length == 5 && "block".equals(fields[0])) {
                Integer.parseInt(fields[1]);
                Integer.parseInt(fields[2]);
                int y = Integer.parseInt(fields[3]);
                Integer.parseInt(fields[4]);
                return y >= 0 && y < 256;
            }
            if (fields.length == 3 && "entity".equals(fields[0])) {
                Integer.parseInt(fields[1]);
                UUID.fromString(fields[2]);
                return true;
            }
        } catch (IllegalArgumentException ignored) {
        }
        return false;
    }

    /** Same dimension and within the given three-dimensional distance. */
    public static boolean near(int currentDimension, double x, double y, double z,
            int returnDimension, double returnX, double returnY, double returnZ,
            double maxDistance) {
        if (currentDimension != returnDimension || maxDistance < 0.0
                || !Double.isFinite(maxDistance) || !Double.isFinite(x)
                || !Double.isFinite(y) || !Double.isFinite(z)
                || !Double.isFinite(returnX) || !Double.isFinite(returnY)
                || !Double.isFinite(returnZ)) {
            return false;
        }
        double dx = x - returnX;
        double dy = y - returnY;
        double dz = z - returnZ;
        // Comparing squared values avoids a square root; with maxDistance 5 and offsets (3, 4, 0)
        // the sum is 25, exactly on the boundary, which counts as near.
        return dx * dx + dy * dy + dz * dz <= maxDistance * maxDistance;
    }
}
