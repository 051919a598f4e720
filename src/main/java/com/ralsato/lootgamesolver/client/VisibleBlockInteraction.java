package com.ralsato.lootgamesolver.client;

import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;

/** Checks that a block is hit on the same side by both the crosshair and a ray, within reach. */
public final class VisibleBlockInteraction {
    private VisibleBlockInteraction() {}

    /**
     * Both hits must land on block x, y, z on the same side. Their hit points must also lie within
     * reach of the eyes.
     */
    public static boolean matches(MovingObjectPosition crosshair, MovingObjectPosition raytrace,
            Vec3 eyes, int x, int y, int z, double reach) {
        if (eyes == null || reach <= 0.0D || !target(crosshair, x, y, z)
                || !target(raytrace, x, y, z) || crosshair.field_72310_e != raytrace.field_72310_e) {
            return false;
        }
        // These are squared distances, so they are compared against reach squared: a reach of 4.5
        // allows 20.25. Non-finite distances are rejected.
        double squaredDistance = eyes.func_72436_e(crosshair.field_72307_f);
        double raytraceDistance = eyes.func_72436_e(raytrace.field_72307_f);
        return Double.isFinite(squaredDistance) && Double.isFinite(raytraceDistance)
                && squaredDistance <= reach * reach && raytraceDistance <= reach * reach;
    }

    private static boolean target(MovingObjectPosition hit, int x, int y, int z) {
        // A null hit point is rejected here, before any distance is taken from it.
        return hit != null && hit.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK
                && hit.field_72307_f != null
                && hit.field_72311_b == x && hit.field_72312_c == y && hit.field_72309_d == z;
    }
}
