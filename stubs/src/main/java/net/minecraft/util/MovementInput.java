// Stand-in for Minecraft 1.7.10 (net.minecraft.util.MovementInput): the player's movement input for a tick.
package net.minecraft.util;

public class MovementInput {
    public float field_78902_a, field_78900_b;
    public boolean field_78901_c, field_78899_d;

    /** updatePlayerMoveState: nothing here reads the input (no movement) */
    public void func_78898_a() {}
}
