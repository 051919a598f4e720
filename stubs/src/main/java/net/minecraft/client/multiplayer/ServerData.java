// Stand-in for Minecraft 1.7.10 (net.minecraft.client.multiplayer.ServerData): the server joined.
package net.minecraft.client.multiplayer;

public class ServerData {
    /** serverIP */
    public String field_78845_b;
}
