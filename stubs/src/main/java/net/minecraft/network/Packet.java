// Stand-in for Minecraft 1.7.10 (net.minecraft.network.Packet): a packet to the server (never sent: no server).
package net.minecraft.network;

public abstract class Packet {
}
