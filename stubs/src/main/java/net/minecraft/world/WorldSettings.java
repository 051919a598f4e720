// Stand-in for Minecraft 1.7.10 (net.minecraft.world.WorldSettings): only the game type (a type only here).
package net.minecraft.world;

public class WorldSettings {
    public enum GameType {}
}
