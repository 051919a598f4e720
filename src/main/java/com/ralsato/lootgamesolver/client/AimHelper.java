/*
 * Turns position offsets into yaw and pitch in degrees and moves a player's rotation toward a
 * target in bounded steps. calculateAim subtracts the start point from the end point and passes
 * the offset to calculateYaw and calculatePitch. stepTurn applies stepRotation to both angles and
 * reports whether each is within its tolerance.
 */
package com.ralsato.lootgamesolver.client;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.MathHelper;

public final class AimHelper {
    private AimHelper() {
    }

    public static float wrapAngle(float angle) {
        return MathHelper.func_76142_g(angle);
    }

    /**
     * Takes the shortest wrapped difference and then clamps it: current 170 and target -170 give
     * 20, so a maxStep of 5 returns 175.
     */
    public static float stepRotation(float current, float target, float maxStep) {
        float diff = wrapAngle(target - current);
        if (diff > maxStep) diff = maxStep;
        if (diff < -maxStep) diff = -maxStep;
        return current + diff;
    }

    public static float calculateYaw(double dx, double dz) {
        return (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
    }

    /**
     * The angle is negated, so a target above (positive dy) gives a negative pitch.
     */
    public static float calculatePitch(double dx, double dy, double dz) {
        return (float) (-Math.atan2(dy, Math.hypot(dx, dz)) * 180.0D / Math.PI);
    }

    public static float[] calculateYawPitch(double dx, double dy, double dz) {
        return new float[]{calculateYaw(dx, dz), calculatePitch(dx, dy, dz)};
    }

    public static float[] calculateAim(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
        return calculateYawPitch(toX - fromX, toY - fromY, toZ - fromZ);
    }

    public static boolean stepTurn(EntityPlayer player, float targetYaw, float targetPitch, float maxStepYaw, float maxStepPitch, float toleranceYaw, float tolerancePitch) {
        if (player == null) return false;
        player.field_70177_z = stepRotation(player.field_70177_z, targetYaw, maxStepYaw);
        player.field_70125_A = stepRotation(player.field_70125_A, targetPitch, maxStepPitch);
        float yawDiff = Math.abs(wrapAngle(targetYaw - player.field_70177_z));
        float pitchDiff = Math.abs(wrapAngle(targetPitch - player.field_70125_A));
        return yawDiff <= toleranceYaw && pitchDiff <= tolerancePitch;
    }
}
