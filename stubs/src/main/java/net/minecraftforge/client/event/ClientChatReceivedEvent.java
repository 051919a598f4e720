// Stand-in for Forge 1.7.10 (net.minecraftforge.client.event.ClientChatReceivedEvent): a chat message from the server,
// before it is shown.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.util.IChatComponent;

public class ClientChatReceivedEvent extends Event {
    public IChatComponent message;

    /** a chat-box message */
    public ClientChatReceivedEvent(IChatComponent message) { this.message = message; }
}
