// Stand-in for Minecraft 1.7.10 (net.minecraft.command.ICommand): a chat command.
package net.minecraft.command;

import java.util.List;

/**
 * Minecraft's interface also extends Comparable and has isUsernameIndex; neither is here.
 */
public interface ICommand {
    /** getCommandName */
    String func_71517_b();

    /** getCommandUsage */
    String func_71518_a(ICommandSender sender);

    /** getCommandAliases (null = none) */
    List<String> func_71514_a();

    /** processCommand */
    void func_71515_b(ICommandSender sender, String[] args);

    /** canCommandSenderUseCommand */
    boolean func_71519_b(ICommandSender sender);

    /** addTabCompletionOptions (null = none) */
    List<String> func_71516_a(ICommandSender sender, String[] args);
}
