// Stand-in for Minecraft 1.7.10 (net.minecraft.client.entity.EntityClientPlayerMP): the client player; chat it
// receives and chat lines it sends are collected for a host to read.
package net.minecraft.client.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityClientPlayerMP extends EntityPlayerSP {
    /** host: messages shown in the chat, lines sent to the server */
    public final List<IChatComponent> receivedChat = new ArrayList<>();
    public final List<String> sentChat = new ArrayList<>();

    public EntityClientPlayerMP(Minecraft mc, World world) { super(mc, world); }

    /** sendChatMessage: the server answers its utility commands at once */
    public void func_71165_d(String line) { sentChat.add(line); serverutils.ServerUtilitiesCommands.answer(this, line); }

    /** addChatMessage */
    @Override public void func_145747_a(IChatComponent message) { receivedChat.add(message); }
}
