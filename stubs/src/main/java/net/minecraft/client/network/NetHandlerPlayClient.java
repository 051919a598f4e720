// Stand-in for Minecraft 1.7.10 (net.minecraft.client.network.NetHandlerPlayClient): packets go nowhere (no server).
package net.minecraft.client.network;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.Packet;

/**
 * addToSendQueue drops every packet here, while Minecraft's handler sends it to the server through
 * the network manager.
 */
public class NetHandlerPlayClient {
    public final NetworkManager networkManager = new NetworkManager();

    /** getNetworkManager */
    public NetworkManager func_147298_b() { return networkManager; }

    /** addToSendQueue */
    public void func_147297_a(Packet packet) {}
}
