// Stand-in for Minecraft 1.7.10 (net.minecraft.command.CommandBase): the base of commands, with the last-word
// completion helper.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandBase implements ICommand {
    /** getRequiredPermissionLevel */
    public int func_82362_a() { return 4; }

    @Override public List<String> func_71514_a() { return null; }

    /** a client command may always be used */
    @Override public boolean func_71519_b(ICommandSender sender) { return true; }

    @Override public List<String> func_71516_a(ICommandSender sender, String[] args) { return null; }

    /** getListOfStringsMatchingLastWord: the options starting with the last argument, ignoring case */
    public static List<String> func_71530_a(String[] args, String... options) {
        String last = args[args.length - 1].toLowerCase();
        List<String> out = new ArrayList<>();
        for (String o : options) if (o.toLowerCase().startsWith(last)) out.add(o);
        return out;
    }
}
