/*
 * Runs the solver mod inside a small in-process client: it creates a Minecraft with an integrated
 * server, a client world and a player, loads the mod the way FML would, then turns each input line
 * into a world change, key event, command or run of ticks. Output echoes each line, followed by
 * any chat messages and HUD text that are new since the last print. The static fields carry the
 * client and these print positions between main, tick and printChat.
 */
package com.ralsato.lootgamesolver.example;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import eu.usrv.legacylootgames.blocks.DungeonBrick;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import ru.timeconqueror.lootgames.common.block.PuzzleMasterBlock;
import ru.timeconqueror.lootgames.minigame.gol.GameOfLight;
import ru.timeconqueror.lootgames.minigame.minesweeper.GameMineSweeper;
import ru.timeconqueror.lootgames.minigame.sudoku.GameSudoku;

/**
 * Plays the game's part for the mod on the stand-in client: loads the @Mod class as FML would, then
 * reads lines from standard input and prints the chat and HUD lines that follow. Lines:
 * <pre>
 * /lgs help               chat input: a client command, else sent to the server
 * press|hold|release KEY  a key binding (explore, toggleAutoSolve, toggleOverlay, or a full description)
 * tick N                  N client ticks, each with a rendered frame, at the game's 20 a second
 * player X Y Z [YAW PITCH]   feet position and look
 * block X Y Z NAME [META] | chest X Y Z ITEM*COUNT... | give SLOT ITEM*COUNT
 * minesweeper X Y Z SIZE MINES LEVELS SEED | sudoku X Y Z SEED OPEN | gol X Y Z SIZE ROUNDS SEED | master X Y Z KIND
 * </pre>
 */
public final class ExampleGame {
    private static Minecraft mc;
    /**
     * Index of the next chat message to print; it only grows, so each message is printed once.
     */
    private static int chatShown;
    /**
     * The HUD lines printed last, compared after every tick so the HUD is printed only when it
     * changes.
     */
    private static List<String> hudShown = Collections.emptyList();
    /**
     * System.nanoTime at the start of the last tick, 0 before the first one, which therefore runs
     * without waiting.
     */
    private static long tickStarted;

    public static void main(String[] args) throws Exception {
        File gameDir = Files.createTempDirectory("lgs-example").toFile();
        mc = new Minecraft(gameDir);
        mc.integratedServer = new IntegratedServer("Example");
        WorldClient world = new WorldClient();
        EntityClientPlayerMP player = mc.loadWorld(world);
        // Loaded after the world and player exist and before any input, so the mod's handlers are
        // registered when the first line is read; its config lives under the temporary game
        // directory.
        loadMod(new File(gameDir, "config"));
        // Reading the static field initialises DungeonBrick before any line runs; getClass only
        // makes the read a statement.
        DungeonBrick.INSTANCE.getClass(); // a room's brick, for block lines: lootgames:dungeon_brick
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input; blank lines and lines starting with # are skipped without an
        // echo.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+");
            if (line.startsWith("/")) {
                // A line the client command handler answers with 0 is passed on through
                // player.func_71165_d instead.
                if (ClientCommandHandler.instance.func_71556_a(player, line) == 0) player.func_71165_d(line);
            } else if (w[0].equals("press") || w[0].equals("hold") || w[0].equals("release")) {
                int code = binding(w[1]).func_151463_i();
                // press sends down then up, hold only down, release only up, and one KeyInputEvent
                // follows in every case; after hold the key stays down through later ticks until a
                // release line.
                if (!w[0].equals("release")) KeyBinding.physicalKey(code, true);
                if (!w[0].equals("hold")) KeyBinding.physicalKey(code, false);
                FMLCommonHandler.instance().bus().post(new InputEvent.KeyInputEvent());
            } else if (w[0].equals("tick")) {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) tick();
            } else if (w[0].equals("player")) {
                player.setFeet(d(w[1]), d(w[2]), d(w[3]));
                player.field_70122_E = true;
                // Yaw and pitch are read only when both follow the position, that is with six or
                // more words.
                if (w.length > 5) {
                    player.field_70177_z = (float) d(w[4]);
                    player.field_70125_A = (float) d(w[5]);
                }
                // Runs after the move and the look change, so it works from the new values.
                mc.refreshMouseOver();
            } else if (w[0].equals("block")) {
                // Metadata defaults to 0 when omitted.
                world.setBlock(i(w[1]), i(w[2]), i(w[3]), block(w[4]), w.length > 5 ? i(w[5]) : 0);
            } else if (w[0].equals("chest")) {
                // The chest block goes in before its tile entity; items fill slots from 0 in the
                // order given, so chest 0 64 0 A*3 B puts three A in slot 0 and one B in slot 1.
                world.setBlock(i(w[1]), i(w[2]), i(w[3]), Blocks.field_150486_ae);
                TileEntityChest chest = new TileEntityChest();
                world.setTileEntity(i(w[1]), i(w[2]), i(w[3]), chest);
                for (int k = 4; k < w.length; k++) chest.func_70299_a(k - 4, stack(w[k]));
            } else if (w[0].equals("give")) {
                // The slot number indexes the inventory array directly, so a number outside it
                // throws and ends the run.
                player.field_71071_by.field_70462_a[i(w[1])] = stack(w[2]);
            } else if (w[0].equals("minesweeper")) {
                GameMineSweeper.place(world, i(w[1]), i(w[2]), i(w[3]), i(w[4]), i(w[5]), i(w[6]), Long.parseLong(w[7]));
            } else if (w[0].equals("sudoku")) {
                GameSudoku.place(world, i(w[1]), i(w[2]), i(w[3]), GameSudoku.puzzle(Long.parseLong(w[4]), i(w[5])));
            } else if (w[0].equals("gol")) {
                GameOfLight.place(world, i(w[1]), i(w[2]), i(w[3]), i(w[4]), i(w[5]), Long.parseLong(w[6]));
            } else if (w[0].equals("master")) {
                PuzzleMasterBlock.place(world, i(w[1]), i(w[2]), i(w[3]), w[4]);
            } else {
                System.out.println("  ? unknown line");
            }
            // Printed after every line, so messages a line caused appear right under its echo.
            printChat(player);
        }
    }

    /** As FML: the class-path entry holding mcmod.info is scanned for the class marked @Mod, which gets its events. */
    private static void loadMod(File configDir) throws Exception {
        URI info = ExampleGame.class.getClassLoader().getResource("mcmod.info").toURI();
        // Inside a jar the jar's own file system root is scanned; otherwise the directory holding
        // mcmod.info, which therefore has to be the class-path root.
        Path root = info.getScheme().equals("jar")
                ? FileSystems.newFileSystem(info, Collections.emptyMap()).getPath("/") : Paths.get(info).getParent();
        Path found;
        try (Stream<Path> files = Files.walk(root)) {
            // The first class file in walk order whose bytes carry the Mod descriptor is taken;
            // with none, get throws NoSuchElementException.
            found = files.filter(p -> p.toString().endsWith(".class") && marked(p)).findFirst().get();
        }
        // Turns the path below the root, such as com/x/Y.class, into the class name com.x.Y.
        String name = root.relativize(found).toString().replace(".class", "").replace('/', '.');
        Class<?> modClass = Class.forName(name);
        Mod mod = modClass.getAnnotation(Mod.class);
        Object instance = modClass.getDeclaredConstructor().newInstance();
        // Events go out in FML's order, pre-init, init, post-init, each to every Mod.EventHandler
        // method whose first parameter accepts it; pre-init carries the config directory and the
        // mod id.
        for (Object event : new Object[] {new FMLPreInitializationEvent(configDir, mod.modid()),
                new FMLInitializationEvent(), new FMLPostInitializationEvent()}) {
            for (Method m : modClass.getMethods()) {
                if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) m.invoke(instance, event);
            }
        }
        System.out.println("Loaded " + mod.name() + " " + mod.version() + " (" + modClass.getName() + ")");
    }

    private static boolean marked(Path classFile) {
        try {
            // ISO-8859-1 maps every byte to one char, so the binary class file can be searched for
            // the annotation's type descriptor as text.
            return new String(Files.readAllBytes(classFile), StandardCharsets.ISO_8859_1).contains("Lcpw/mods/fml/common/Mod;");
        } catch (java.io.IOException e) {
            // Wrapped as unchecked because the check runs inside the stream filter.
            throw new RuntimeException(e);
        }
    }

    /** One client tick as the game runs it, 50 ms after the previous one began, then one frame: world overlay and HUD. */
    private static void tick() throws InterruptedException {
        // Time left until 50 ms after the previous tick began; if 12 ms have passed, wait is
        // 38,000,000 ns and sleep gets 38 ms and 0 ns.
        long wait = tickStarted + 50_000_000L - System.nanoTime();
        if (tickStarted != 0 && wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        tickStarted = System.nanoTime();
        EventBus fml = FMLCommonHandler.instance().bus();
        fml.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.advanceTick();
        fml.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // World rendering and the HUD Text event both happen between the two render tick phases,
        // with a partial tick of 1.0.
        fml.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 1.0F));
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(1.0F));
        RenderGameOverlayEvent.Text hud = new RenderGameOverlayEvent.Text(1.0F);
        MinecraftForge.EVENT_BUS.post(hud);
        fml.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 1.0F));
        // Left HUD lines come before right ones.
        List<String> lines = new ArrayList<>(hud.left);
        lines.addAll(hud.right);
        // Chat is printed during ticks too, once a player exists.
        if (mc.field_71439_g != null) printChat(mc.field_71439_g);
        if (!lines.equals(hudShown)) {
            // Formatting codes, a § and the next character, are stripped before printing, as in
            // chat.
            System.out.println("  [hud] " + (lines.isEmpty() ? "(nothing shown)" : String.join(" | ", lines).replaceAll("§.", "")));
            hudShown = lines;
        }
    }

    private static void printChat(EntityClientPlayerMP player) {
        for (; chatShown < player.receivedChat.size(); chatShown++) {
            System.out.println("  [chat] " + player.receivedChat.get(chatShown).func_150260_c().replaceAll("§.", ""));
        }
    }

    private static KeyBinding binding(String name) {
        // A name without a dot is taken as one of this mod's keys, so explore becomes
        // key.lootgamesolver.explore; a name with a dot is used as the full description.
        KeyBinding key = KeyBinding.byDescription(name.contains(".") ? name : "key.lootgamesolver." + name);
        if (key == null) throw new IllegalArgumentException("no key binding " + name);
        return key;
    }

    private static Block block(String name) {
        // When Blocks.field_150350_a is null the registry is not consulted, so every name is
        // rejected.
        Object block = Blocks.field_150350_a == null ? null : Block.field_149771_c.func_82594_a(name);
        if (!(block instanceof Block)) throw new IllegalArgumentException("no block " + name);
        return (Block) block;
    }

    /** NAME*COUNT; a name that is neither a block nor a known item becomes a new plain item. */
    private static ItemStack stack(String spec) {
        String[] s = spec.split("\\*");
        // A*3 gives count 3 and a bare A gives 1; metadata is always 0.
        int count = s.length > 1 ? i(s[1]) : 1;
        Object block = Blocks.field_150350_a == null ? null : Block.field_149771_c.func_82594_a(s[0]);
        if (block instanceof Block) return new ItemStack((Block) block, count, 0);
        Object item = Item.field_150901_e.func_82594_a(s[0]);
        // A known block wins over an item; a name found in neither registry gets a new Item
        // registered under it.
        return new ItemStack(item instanceof Item ? (Item) item : new Item().register(s[0]), count, 0);
    }

    private static int i(String s) {
        // A malformed number throws NumberFormatException, which main does not catch, so the run
        // stops.
        return Integer.parseInt(s);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
