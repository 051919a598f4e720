/*
 * attach is called just before a window click. It predicts the click's action number from the open
 * container's counter and inserts this handler ahead of packet_handler. channelRead matches each
 * confirmation by window id and action number and stores accepted or rejected, and the game thread
 * polls response, which also treats a changed window as rejected. close removes the handler, and
 * the fixed pipeline name allows only one attachment at a time.
 */
package com.ralsato.lootgamesolver.client.storage;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.client.Minecraft;
import net.minecraft.inventory.Container;
import net.minecraft.network.play.server.S32PacketConfirmTransaction;

/**
 * Watches the connection for the server's confirmation of one window click. It sits in the
 * channel just before the game's packet handler and passes every packet on unchanged. The
 * server confirms each click of the open window, accepted or not, by its action number.
 */
public final class ContainerClickConfirmation extends ChannelInboundHandlerAdapter {
    private static final String NAME = "lootgamesolver:click_confirmation";
    private final Minecraft mc;
    private final Channel channel;
    private final int windowId;
    /**
     * The action number the click is expected to carry.
     */
    private final short action;
    /** Written on the network thread: 0 no answer yet, 1 accepted, -1 rejected. */
    private volatile int response;

    private ContainerClickConfirmation(Minecraft mc, Channel channel, int windowId, short action) {
        this.mc = mc; this.channel = channel; this.windowId = windowId; this.action = action;
    }

    /**
     * Call before sending the click: the click will carry the container's next action number.
     * Returns null without a connection, when another window is open, or when a confirmation is
     * already waiting.
     */
    public static ContainerClickConfirmation attach(Minecraft mc, int windowId, int slot, int mode) {
        if (mc == null || mc.field_71439_g == null || mc.func_147114_u() == null) return null;
        Container open = mc.field_71439_g.field_71070_bA;
        // The window id must match the player's open container, because the action number is read
        // from that container.
        if (open == null || open.field_75152_c != windowId) return null;
        try {
            Channel channel = mc.func_147114_u().func_147298_b().channel();
            // A second attach while one handler is still in the pipeline returns null, so at most
            // one confirmation waits at a time.
            if (channel == null || channel.pipeline().get("packet_handler") == null
                    || channel.pipeline().get(NAME) != null) return null;
            ContainerClickConfirmation confirmation =
                    new ContainerClickConfirmation(mc, channel, windowId, (short) (open.field_75153_a + 1));
            channel.pipeline().addBefore("packet_handler", NAME, confirmation);
            return confirmation;
        } catch (RuntimeException unavailable) {
            return null;
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext context, Object message) throws Exception {
        if (message instanceof S32PacketConfirmTransaction) {
            S32PacketConfirmTransaction packet = (S32PacketConfirmTransaction) message;
            // Confirmations for other windows or actions are ignored.
            if (packet.func_148889_c() == windowId && packet.func_148890_d() == action)
                response = packet.func_148888_e() ? 1 : -1;
        }
        // Every packet is passed on, the watched one included, so the game's own handling is
        // unchanged.
        super.channelRead(context, message);
    }

    /** A window that closed or changed before the answer counts as rejected. */
    public int response() {
        // Only a missing answer is overridden; an answer already received stands even if the
        // window has since closed.
        if (response == 0 && (mc.field_71439_g == null || mc.field_71439_g.field_71070_bA == null
                || mc.field_71439_g.field_71070_bA.field_75152_c != windowId)) response = -1;
        return response;
    }

    public void close() {
        try {
            // Removes the handler only when this instance is the one under the name, and ignores
            // failures such as a closed channel.
            if (channel.pipeline().get(NAME) == this) channel.pipeline().remove(this);
        } catch (RuntimeException ignored) {
        }
    }
}
