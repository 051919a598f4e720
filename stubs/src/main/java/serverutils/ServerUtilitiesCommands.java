// Stand-in for the server side of the ServerUtilities commands the mod sends in chat (/trash_can, /sethome, /home,
// /setwarp, /warp): each is answered at once, as the server would: a "Trash Can" chest window, a teleport, a
// warp-set message. Homes and warps are kept per server (the save or the joined server), so they outlive a logout.
package serverutils;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.StatCollector;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;

public final class ServerUtilitiesCommands {
    private static final String HOME = " home";
    private static final Map<Object, Map<String, double[]>> places = new WeakHashMap<>();

    static {
        // the mod's own text for the warp message, as its language file gives it
        StatCollector.TRANSLATIONS.putIfAbsent("serverutilities.lang.warps.set", "Warp '%s' set");
    }

    /** Answers one chat line the player sent; false when it is none of these commands. */
    public static boolean answer(EntityPlayer player, String line) {
        String[] args = line.trim().split("\\s+");
        Minecraft mc = Minecraft.func_71410_x();
        Object server = mc == null ? null : mc.integratedServer != null ? mc.integratedServer : mc.serverData;
        Map<String, double[]> saved = places.computeIfAbsent(server != null ? server : player.worldObj, w -> new HashMap<>());
        double[] here = {player.field_70165_t, player.field_70121_D.field_72338_b, player.field_70161_v};
        switch (args[0]) {
            case "/trash_can":
                player.openChest(new InventoryBasic("Trash Can", true, 27));
                return true;
            case "/sethome":
                saved.put(HOME, here);
                reply(player, new ChatComponentText("Home set"));
                return true;
            case "/setwarp":
                if (args.length != 2) return false;
                saved.put(args[1], here);
                reply(player, new ChatComponentTranslation("serverutilities.lang.warps.set", args[1]));
                return true;
            case "/home":
            case "/warp":
                double[] to = saved.get("/home".equals(args[0]) ? HOME : args.length == 2 ? args[1] : "");
                if (to == null) reply(player, new ChatComponentText("Not found: " + line));
                else player.setFeet(to[0], to[1], to[2]);
                return true;
            default:
                return false;
        }
    }

    /** The way the client receives server chat: the chat event first, then the chat box. */
    private static void reply(EntityPlayer player, IChatComponent message) {
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(message);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.message != null) player.func_145747_a(event.message);
    }
}
