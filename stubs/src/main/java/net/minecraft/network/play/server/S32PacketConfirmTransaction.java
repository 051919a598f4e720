// Stand-in for Minecraft 1.7.10 (net.minecraft.network.play.server.S32PacketConfirmTransaction): the server's answer
// to a window click, by window and action number.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

public class S32PacketConfirmTransaction extends Packet {
    private final int windowId;
    private final short action;
    private final boolean accepted;

    public S32PacketConfirmTransaction(int windowId, short action, boolean accepted) {
        this.windowId = windowId; this.action = action; this.accepted = accepted;
    }

    /** the window id */
    public int func_148889_c() { return windowId; }

    /** the action number of the click */
    public short func_148890_d() { return action; }

    /** whether the click was accepted */
    public boolean func_148888_e() { return accepted; }
}
