/*
 * Eases the camera toward a target yaw and pitch, one step per frame, once look or lookSmooth has
 * set a target. render must run every frame. It times each frame to scale the step and backs off
 * for a second after the user moves the mouse, unless the target is forced. It uses the smoother
 * step while walking or after lookSmooth. clear stops steering but keeps the timing, while reset
 * also forgets the frame and mouse times.
 */
package com.ralsato.lootgamesolver.explorer;

import com.ralsato.lootgamesolver.explorer.pathfinder.NavigationSteering;

import net.minecraft.client.Minecraft;
import net.minecraft.world.World;

public final class ExplorerCamera {
    private boolean active;
    private float targetYaw;
    private float targetPitch;
    private long lastFrame;
    private long lastUserMouseTime;
    private boolean force;
    private boolean smoothForced;

    public void render(Minecraft mc, World world, boolean walking) {
        long nowNano = System.nanoTime();
        // The first frame after reset assumes 1/60 s. The frame time is stored before the early
        // returns, so an idle stretch does not turn into one large step when steering resumes.
        double seconds = this.lastFrame == 0L ? (1.0 / 60.0) : (nowNano - this.lastFrame) / 1_000_000_000.0;
        this.lastFrame = nowNano;
        if (!this.active || mc.field_71439_g == null || mc.field_71441_e != world || mc.field_71462_r != null || mc.func_147113_T()) {
            return;
        }
        long nowMs = System.currentTimeMillis();
        if (mc.field_71417_B != null && (mc.field_71417_B.field_74377_a != 0 || mc.field_71417_B.field_74375_b != 0)) {
            this.lastUserMouseTime = nowMs;
        }
        // An unforced target waits until 1000 ms have passed since the last nonzero mouse delta.
        if (!this.force && nowMs - this.lastUserMouseTime < 1_000L) {
            return;
        }
        // The smooth cameraStep applies when walking without force, or after lookSmooth. In every
        // other case the interaction step is used.
        float yaw = walking && !this.force || this.smoothForced
                ? NavigationSteering.cameraStep(mc.field_71439_g.field_70177_z, this.targetYaw, seconds)
                : NavigationSteering.interactionCameraStep(mc.field_71439_g.field_70177_z, this.targetYaw, seconds);
        float pitch = walking && !this.force || this.smoothForced
                ? NavigationSteering.cameraStep(mc.field_71439_g.field_70125_A, this.targetPitch, seconds)
                : NavigationSteering.interactionCameraStep(mc.field_71439_g.field_70125_A, this.targetPitch, seconds);
        // The angle setter scales its inputs by 0.15, so divide it back out.
        mc.field_71439_g.func_70082_c(yaw / 0.15F, -pitch / 0.15F);
    }

    public void look(float yaw, float pitch) {
        look(yaw, pitch, false);
    }

    public void look(float yaw, float pitch, boolean force) {
        this.targetYaw = yaw;
        this.targetPitch = pitch;
        this.force = force;
        this.smoothForced = false;
        this.active = true;
    }

    public void lookSmooth(float yaw, float pitch) {
        look(yaw, pitch, true);
        // This must come after look, because look resets smoothForced to false.
        this.smoothForced = true;
    }

    public void clear() {
        this.active = false;
        this.force = false;
        this.smoothForced = false;
    }

    public void reset() {
        this.active = false;
        this.force = false;
        this.smoothForced = false;
        this.lastFrame = 0L;
        this.lastUserMouseTime = 0L;
    }
}
