// Stand-in for Minecraft 1.7.10 (net.minecraft.network.NetworkManager): the connection; there is no network here, so
// its channel is null unless a host puts one (e.g. a netty EmbeddedChannel with a "packet_handler").
package net.minecraft.network;

import io.netty.channel.Channel;

public class NetworkManager {
    public Channel channel;

    public Channel channel() { return channel; }
}
