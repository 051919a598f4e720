/*
 * Registers the /lootgamesolver chat command, aliased /lgs, which edits the storage, travel and
 * checkpoint settings in LootGameSolverConfig and passes loot-resume and checkpoint-clear requests
 * to ClientHooks. Each run reads the current world identity once and then dispatches on the first
 * argument. Most storage subcommands act only when the config's stored world equals that identity,
 * and marking a target binds an unbound config to the current world. Replies go back to the sender
 * as prefixed chat lines, and all help text comes from commandHelp, which also builds the full
 * listing.
 */
package com.ralsato.lootgamesolver.client.storage;

import com.ralsato.lootgamesolver.client.ClientHooks;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.inventory.IInventory;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.MovingObjectPosition;

/** LootGameSolver commands for storage, travel mode, and checkpoints. */
public final class StorageCommand extends CommandBase {
    /**
     * Drives both tab completion and the full help listing, so every entry needs a case in
     * commandHelp; the resetCheckpoint alias is accepted when the command runs but is absent here,
     * so it is never suggested.
     */
    private static final String[] SUBCOMMANDS = {"help", "setHome", "setWarp", "setChest", "setStorage", "clearChest", "clearChests", "clearWarp", "clearStorage", "enable", "disable", "storageStatus", "resumeLoot", "clearCheckpoint", "caveMode"};
    @Override public String func_71517_b() { return "lootgamesolver"; }
    @Override public List<String> func_71514_a() { return Arrays.asList("lgs"); }
    @Override public String func_71518_a(ICommandSender sender) { return "/lgs help [command] | caveMode [on|off|status] | setHome | setWarp <name> | setChest | setStorage [name] | clearChest | clearChests | clearWarp | clearStorage | enable | disable | storageStatus | resumeLoot | clearCheckpoint"; }
    /**
     * Permission level 0 lets any sender run the command.
     */
    @Override public int func_82362_a() { return 0; }
    @Override public List<String> func_71516_a(ICommandSender sender, String[] args) {
        if (args == null || args.length == 0) return new ArrayList<String>();
        // Completes only the first word, the word after help, or the caveMode option; for example
        // "cl" offers clearChest, clearChests, clearWarp, clearStorage and clearCheckpoint,
        // matched by the prefix of the last typed word.
        if (args.length == 1 || (args.length == 2 && "help".equalsIgnoreCase(args[0]))) return func_71530_a(args, SUBCOMMANDS);
        if (args.length == 2 && "caveMode".equalsIgnoreCase(args[0])) return func_71530_a(args, new String[]{"on", "off", "status"});
        return new ArrayList<String>();
    }

    @Override public void func_71515_b(ICommandSender sender, String[] args) {
        Minecraft mc = Minecraft.func_71410_x();
        // Without a loaded world and player there is no world identity or look target, so only the
        // usage line is shown.
        if (mc.field_71441_e == null || mc.field_71439_g == null) { reply(sender, func_71518_a(sender)); return; }
        String world = Explorer.worldIdentity(mc);
        // resumeLoot and clearCheckpoint (or resetCheckpoint) are checked before help and need no
        // world binding; they only hand the request to ClientHooks and print nothing here.
        if ("resumeLoot".equalsIgnoreCase(args.length == 0 ? "" : args[0])) { ClientHooks.requestResumeLoot(); return; }
        if ("clearCheckpoint".equalsIgnoreCase(args.length == 0 ? "" : args[0]) || "resetCheckpoint".equalsIgnoreCase(args.length == 0 ? "" : args[0])) { ClientHooks.requestClearCheckpoint(); return; }
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            // With a second word only that command is described; commandHelp returns null for
            // names it doesn't know, and that null becomes the unknown-command message.
            if (args.length > 1) { String detail = commandHelp(args[1]); reply(sender, detail == null ? "Unknown command. Use /lgs help to see all commands." : detail); return; }
            reply(sender, "Commands (use /lgs help <command> for details):");
            // Every SUBCOMMANDS entry has a case in commandHelp, so this loop never prints a null
            // line.
            for (String command : SUBCOMMANDS) reply(sender, commandHelp(command));
        } else if ("caveMode".equalsIgnoreCase(args[0])) {
            // on or off saves the setting and refreshes travel mode; bare caveMode or caveMode
            // status only reports; any other argument prints caveMode's help and skips the status
            // line.
            if (args.length == 2 && ("on".equalsIgnoreCase(args[1]) || "off".equalsIgnoreCase(args[1]))) {
                LootGameSolverConfig.setCaveMode("on".equalsIgnoreCase(args[1]));
                ClientHooks.requestTravelModeRefresh();
            } else if (!(args.length == 1 || (args.length == 2 && "status".equalsIgnoreCase(args[1])))) { reply(sender, commandHelp("caveMode")); return; }
            reply(sender, "Cave mode " + (LootGameSolverConfig.caveMode ? "enabled: cave travel allowed." : "disabled: Explorer travels near the surface."));
        } else if ("enable".equalsIgnoreCase(args[0]) || "disable".equalsIgnoreCase(args[0])) {
            boolean enable = "enable".equalsIgnoreCase(args[0]);
            LootGameSolverConfig.setStorageEnabled(enable);
            // Only the enabled flag changes; the destination, world binding and targets are left
            // as they are.
            reply(sender, "Storage recovery preference " + (enable ? "enabled" : "disabled") + ". Destinations and targets remain saved.");
        } else if ("clearWarp".equalsIgnoreCase(args[0])) {
            // clearWarp and clearChests act only on a configuration bound to this world, so they
            // cannot wipe another world's storage from here.
            if (!world.equals(LootGameSolverConfig.storageWorld)) { reply(sender, "No storage configuration for this world."); return; }
            // Passing the current world keeps the binding while only the destination is rewritten,
            // so marked targets survive.
            LootGameSolverConfig.setStorageDestination(world, "");
            reply(sender, "Storage destination cleared; marked targets remain saved.");
        } else if ("clearChests".equalsIgnoreCase(args[0])) {
            if (!world.equals(LootGameSolverConfig.storageWorld)) { reply(sender, "No storage configuration for this world."); return; }
            LootGameSolverConfig.setStorageTargets(new String[0]);
            reply(sender, "All marked storage targets cleared.");
        } else if ("setHome".equalsIgnoreCase(args[0]) && args.length == 1) {
            LootGameSolverConfig.setStorageDestination(world, "/home");
            reply(sender, "Home selected. Mark storage with /lgs setChest and use /lgs enable to allow recovery.");
        } else if (("setWarp".equalsIgnoreCase(args[0]) || "setStorage".equalsIgnoreCase(args[0])) && args.length == 2) {
            if (!validWarpName(args[1])) { reply(sender, "Warp names may contain letters, numbers, underscores and hyphens; returnLooting is reserved for the return trip."); return; }
            // For example, /lgs setWarp mine_2 stores the destination "/warp mine_2" for this
            // world.
            LootGameSolverConfig.setStorageDestination(world, "/warp " + args[1]);
            reply(sender, "Storage warp selected. Mark storage with /lgs setChest and use /lgs enable to allow recovery.");
        } else if ("setChest".equalsIgnoreCase(args[0]) || "clearChest".equalsIgnoreCase(args[0]) || ("setStorage".equalsIgnoreCase(args[0]) && args.length == 1)) {
            // A config with no world yet is bound to this one, so marking can start before any
            // home or warp is chosen; the check below then passes.
            if (LootGameSolverConfig.storageWorld.isEmpty()) LootGameSolverConfig.setStorageDestination(world, "");
            if (!world.equals(LootGameSolverConfig.storageWorld)) { reply(sender, "Storage is configured for another world. Clear it before marking targets here."); return; }
            // Reads what the crosshair is on; only a block whose tile entity is an inventory, or
            // an entity that is itself an inventory, yields a target.
            MovingObjectPosition hit = mc.field_71476_x;
            String target = null;
            if (hit != null && hit.field_72313_a == MovingObjectPosition.MovingObjectType.BLOCK) {
                TileEntity tile = mc.field_71441_e.func_147438_o(hit.field_72311_b, hit.field_72312_c, hit.field_72309_d);
                // Block targets encode dimension and coordinates; for example, a chest at 10, 64,
                // -5 in dimension 0 becomes block:0:10:64:-5.
                if (tile instanceof IInventory) target = "block:" + mc.field_71441_e.field_73011_w.field_76574_g + ":" + hit.field_72311_b + ":" + hit.field_72312_c + ":" + hit.field_72309_d;
            } else if (hit != null && hit.field_72313_a == MovingObjectPosition.MovingObjectType.ENTITY && hit.field_72308_g instanceof IInventory) {
                // Entities are keyed by dimension and UUID rather than position, so a moving
                // inventory entity keeps the same key.
                target = "entity:" + mc.field_71441_e.field_73011_w.field_76574_g + ":" + hit.field_72308_g.func_110124_au();
            }
            if (target == null) { reply(sender, "Look directly at a loaded inventory block or inventory entity."); return; }
            // Works on a mutable copy of the stored array and writes the whole array back
            // afterwards.
            List<String> targets = new ArrayList<String>(Arrays.asList(LootGameSolverConfig.storageTargets));
            if ("clearChest".equalsIgnoreCase(args[0])) {
                boolean removed = targets.remove(target); LootGameSolverConfig.setStorageTargets(targets.toArray(new String[0]));
                reply(sender, removed ? "Storage target unmarked." : "That target was not marked.");
            } else {
                // Marking an already marked target leaves the list unchanged but still saves it
                // and replies as marked.
                if (!targets.contains(target)) targets.add(target); LootGameSolverConfig.setStorageTargets(targets.toArray(new String[0]));
                reply(sender, "Storage target marked: " + target + ". Use /lgs enable to allow recovery.");
            }
        } else if ("clearStorage".equalsIgnoreCase(args[0])) {
            // With the world binding and targets emptied, the next setChest binds storage to
            // whatever world it runs in.
            LootGameSolverConfig.setStorageDestination("", ""); LootGameSolverConfig.setStorageTargets(new String[0]); LootGameSolverConfig.setStorageEnabled(false); reply(sender, "Storage configuration cleared.");
        } else if ("storageStatus".equalsIgnoreCase(args[0])) {
            // The destination is shown only when storage is bound to this world, while the target
            // count and preference come straight from the config whichever world they belong to.
            reply(sender, "Storage: " + (world.equals(LootGameSolverConfig.storageWorld) ? LootGameSolverConfig.storageDestination : "not configured for this world") + "; targets: " + LootGameSolverConfig.storageTargets.length + "; preference: " + (LootGameSolverConfig.storageEnabled ? "enabled" : "disabled") + ".");
        } else {
            // Unrecognised words and wrong argument counts end here with the usage line.
            reply(sender, func_71518_a(sender));
        }
    }
    /**
     * Accepts 1 to 32 letters, digits, underscores or hyphens and rejects the reserved return-warp
     * name in any letter case; for example "Base-1" passes, while "my base" fails on the space.
     */
    public static boolean validWarpName(String value) { return value != null && value.matches("[A-Za-z0-9_-]{1,32}") && !StorageWarpFeedback.RETURN_WARP.equalsIgnoreCase(value); }
    public static String commandHelp(String command) {
        if (command == null) return null;
        // Lowercasing with Locale.ROOT makes the lookup ignore case under any default locale; the
        // labels are the lowercased subcommand names, and unknown names give null.
        switch (command.toLowerCase(Locale.ROOT)) {
            case "help": return "/lgs help [command] - List commands or describe one command.";
            case "cavemode": return "/lgs caveMode [on|off|status] - Allow cave travel or prefer surface routes; structure access remains allowed.";
            case "resumeloot": return "/lgs resumeLoot - Resume saved reward collection when you are back near its location.";
            case "clearcheckpoint": case "resetcheckpoint": return "/lgs clearCheckpoint - Clear saved loot and room navigation checkpoints.";
            case "sethome": return "/lgs setHome - Use your existing /home command as the storage destination.";
            case "setwarp": return "/lgs setWarp <name> - Use /warp <name> as the storage destination; returnLooting is reserved.";
            case "setchest": return "/lgs setChest - Mark the inventory block or entity you are looking at for storage.";
            case "setstorage": return "/lgs setStorage [name] - With no name, mark the looked-at inventory; with a name, select that storage warp.";
            case "clearchest": return "/lgs clearChest - Unmark the storage block or entity you are looking at.";
            case "clearchests": return "/lgs clearChests - Remove all marked storage targets for this world.";
            case "clearwarp": return "/lgs clearWarp - Clear the home or warp destination, keeping marked targets.";
            case "clearstorage": return "/lgs clearStorage - Clear the destination and all targets, and disable recovery.";
            case "enable": return "/lgs enable - Allow recovery when a destination and storage targets are configured.";
            case "disable": return "/lgs disable - Disable recovery while keeping the destination and targets.";
            case "storagestatus": return "/lgs storageStatus - Show the destination, number of targets, and enabled setting.";
            default: return null;
        }
    }
    /**
     * §e is the yellow chat colour code, applied to the prefix and the message after it.
     */
    private static void reply(ICommandSender sender, String message) { sender.func_145747_a(new ChatComponentText("§e[LootGameSolver] " + message)); }
}
