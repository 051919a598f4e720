// Stand-in for Minecraft 1.7.10 (net.minecraft.network.NetworkManager): the connection; there is no network here, so
// its channel is a netty EmbeddedChannel whose "packet_handler" takes the packets the stand-in server answers with.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

public class NetworkManager {
    public Channel channel;

    public NetworkManager() {
        ChannelInboundHandlerAdapter handler = new ChannelInboundHandlerAdapter();
        channel = new EmbeddedChannel(handler);
        channel.pipeline().replace(handler, "packet_handler", new ChannelInboundHandlerAdapter());
    }

    public Channel channel() { return channel; }

    /** host: a packet arriving from the server, passed down the channel from its start */
    public void receive(Packet packet) { if (channel != null) channel.pipeline().fireChannelRead(packet); }
}
