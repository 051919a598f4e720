// Stand-in for Minecraft 1.7.10 (net.minecraft.server.MinecraftServer): only the save folder name.
package net.minecraft.server;

public class MinecraftServer {
    private final String folder;

    public MinecraftServer(String folder) { this.folder = folder; }

    /** getFolderName */
    public String func_71270_I() { return folder; }
}
