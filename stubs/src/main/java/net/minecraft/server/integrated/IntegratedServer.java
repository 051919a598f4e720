// Stand-in for Minecraft 1.7.10 (net.minecraft.server.integrated.IntegratedServer): the single-player server.
package net.minecraft.server.integrated;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(String folder) { super(folder); }
}
