// Stand-in for Forge 1.7.10 (net.minecraftforge.client.event.ClientChatReceivedEvent): a chat message from the server,
// before it is shown.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.util.IChatComponent;

public class ClientChatReceivedEvent extends Event {
    public final byte type;
    public IChatComponent message;

    public ClientChatReceivedEvent(byte type, IChatComponent message) { this.type = type; this.message = message; }

    /** a chat-box message (type 0) */
    public ClientChatReceivedEvent(IChatComponent message) { this((byte) 0, message); }
}
