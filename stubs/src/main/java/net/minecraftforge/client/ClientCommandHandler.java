// Stand-in for Forge 1.7.10 net.minecraftforge.client.ClientCommandHandler: the client's own
// commands, found by name or alias; chat input "/name args" runs one on the client.
package net.minecraftforge.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentTranslation;

public class ClientCommandHandler {
    public static final ClientCommandHandler instance = new ClientCommandHandler();
    private final Map<String, ICommand> commands = new HashMap<>();

    public ICommand registerCommand(ICommand command) {
        commands.put(command.func_71517_b(), command);
        if (command.func_71514_a() != null) {
            for (String alias : command.func_71514_a()) {
                commands.putIfAbsent(alias, command);
            }
        }
        return command;
    }

    /** executeCommand: 1 when the input named a client command (it ran, or was refused), else 0. */
    public int func_71556_a(ICommandSender sender, String message) {
        String[] words = (message.startsWith("/") ? message.substring(1) : message).split(" ");
        ICommand command = commands.get(words[0]);
        if (command == null) {
            return 0;
        }
        if (!command.func_71519_b(sender)) {
            sender.func_145747_a(new ChatComponentTranslation("commands.generic.permission"));
        } else {
            command.func_71515_b(sender, Arrays.copyOfRange(words, 1, words.length));
        }
        return 1;
    }
}
