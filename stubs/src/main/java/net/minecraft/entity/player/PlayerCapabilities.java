// Stand-in for Minecraft 1.7.10 (net.minecraft.entity.player.PlayerCapabilities): creative and flying.
package net.minecraft.entity.player;

public class PlayerCapabilities {
    public boolean field_75100_b, field_75098_d;
}
