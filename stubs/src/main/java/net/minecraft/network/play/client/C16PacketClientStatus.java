// Stand-in for Minecraft 1.7.10 (net.minecraft.network.play.client.C16PacketClientStatus): a client status packet.
package net.minecraft.network.play.client;

import net.minecraft.network.Packet;

public class C16PacketClientStatus extends Packet {
    public enum EnumState { OPEN_INVENTORY_ACHIEVEMENT }

    /**
     * The state is dropped; Minecraft keeps it.
     */
    public C16PacketClientStatus(EnumState state) {}
}
