// Stand-in for Minecraft 1.7.10 (net.minecraft.command.ICommandSender): whoever runs a command and reads the answer.
package net.minecraft.command;

import net.minecraft.util.IChatComponent;

/**
 * Only addChatMessage exists here; Minecraft's sender also gives its name, a permission check, its
 * position and its world.
 */
public interface ICommandSender {
    /** addChatMessage */
    void func_145747_a(IChatComponent message);
}
