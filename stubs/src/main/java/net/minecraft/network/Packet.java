// Stand-in for Minecraft 1.7.10 (net.minecraft.network.Packet): a packet to the server (recorded, never sent).
package net.minecraft.network;

public abstract class Packet {
}
