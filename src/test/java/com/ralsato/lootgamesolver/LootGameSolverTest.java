/*
 * Integration tests that start the mod through preInit, init and postInit on a test client with
 * its own temporary folder and a loaded world. The tests then drive it only through the FML and
 * Forge buses, simulated key presses and render events. They cover the config file, keybindings,
 * the /lgs command, HUD text, the explorer's route to a placed master block, and auto-solving a
 * Minesweeper board. Tests run in name order and share the client and player set up once in
 * start(); tests that need blocks load a new world through stonePlain().
 */
package com.ralsato.lootgamesolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsato.lootgamesolver.client.Keybinds;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.init.Blocks;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.timeconqueror.lootgames.common.block.PuzzleMasterBlock;
import ru.timeconqueror.lootgames.minigame.minesweeper.GameMineSweeper;

/** The mod started as FML starts it, then driven through the registries it filled (the start checks run first). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LootGameSolverTest {
    private static Minecraft mc;
    private static EntityClientPlayerMP player;

    @BeforeClass
    public static void start() throws Exception {
        // The client and player are created once for the whole class, so state left by one test,
        // such as the overlay flag or chat lines, is visible to the next.
        mc = startedClient("Start");
        player = mc.field_71439_g;
    }

    /** A client in a new folder, a world loaded on the named server, and the mod started as FML starts it. */
    public static Minecraft startedClient(String server) throws Exception {
        // A new temporary folder on every call means the config file is written fresh by preInit,
        // never read from an earlier run.
        File dir = Files.createTempDirectory("lgs").toFile();
        Minecraft client = new Minecraft(dir);
        client.integratedServer = new IntegratedServer(server);
        client.loadWorld(new WorldClient());
        LootGameSolver mod = new LootGameSolver();
        // The config directory is the client folder's config subfolder, the same place the first
        // test looks for lootgamesolver.cfg.
        mod.preInit(new FMLPreInitializationEvent(new File(dir, "config"), "lootgamesolver"));
        mod.init(new FMLInitializationEvent());
        mod.postInit(new FMLPostInitializationEvent());
        return client;
    }

    @Test
    public void startWritesConfigRegistersKeysAndTheLgsCommand() {
        assertTrue(new File(mc.field_71412_D, "config/lootgamesolver.cfg").isFile());
        // All three mod keys must appear in the client's key list, which is filled during the
        // lifecycle calls above.
        assertTrue(Arrays.asList(mc.field_71474_y.field_74324_K)
                .containsAll(Arrays.asList(Keybinds.explore, Keybinds.toggleAutoSolve, Keybinds.toggleOverlay)));
        assertEquals(1, ClientCommandHandler.instance.func_71556_a(player, "/lgs help"));
        // Index 0 is checked, so this relies on no earlier chat having reached the shared player
        // in the tests that run before this one.
        assertTrue(player.receivedChat.get(0).func_150260_c().contains("Commands (use /lgs help <command> for details):"));
    }

    @Test
    public void hudShowsSolverStatusAndTheOverlayKeyHidesItOnTheNextTick() {
        // HUD lines are read from the left-hand list of a RenderGameOverlayEvent.Text posted by
        // hud().
        assertTrue(hud().contains("Solver: Ready"));
        assertTrue("the panel texture ships with the mod", mc.func_110434_K().boundFound);
        // The key is read during the tick, so the flag changes on the tick after the press. The
        // second press restores it, leaving the overlay on for later tests.
        pressAndTick(Keybinds.toggleOverlay);
        assertFalse(LootGameSolverConfig.showOverlay);
        assertTrue(hud().isEmpty());
        pressAndTick(Keybinds.toggleOverlay);
        assertTrue(hud().contains("Solver: Ready"));
    }

    @Test
    public void theExploreKeyFindsALoadedMasterTileAndPlansAGroundRouteToIt() {
        // The master block sits about 30 blocks along x from the player's starting point, on the
        // floor built by stonePlain.
        PuzzleMasterBlock.place(stonePlain(), 30, 64, 2, "sudoku");
        pressAndTick(Keybinds.explore);
        // The explorer gets 20 more ticks after the key press so that a route exists before the
        // HUD and frame are read.
        for (int i = 0; i < 20; i++) tick();
        List<String> hud = hud();
        assertTrue(hud.contains("Explorer: Following Route"));
        assertTrue(hud.contains("Target: 30, 64, 2 (30m)"));
        // Only vertices drawn with mode 3 are taken as the route.
        List<double[]> route = frame().stream().filter(v -> v[0] == 3).collect(Collectors.toList());
        assertTrue(route.size() > 8);
        // Every route vertex sits at y 64.1, just above the top of the y 63 floor.
        for (double[] step : route) assertEquals("a ground route along the floor", 64.1, step[2], 1e-9);
        // The last vertex lies more than 8 blocks further along x than the first, showing the
        // route runs toward x 30.
        assertTrue("heading for the master", route.get(route.size() - 1)[1] > route.get(0)[1] + 8);
    }

    @Test
    public void theSolveKeyBesideABoardStartsSolvingAndASecondPressStopsIt() {
        solvingOnABoard();
        List<String> log = mc.field_71442_b.log;
        // The 5x5 board spans 0..4 from its corner at 0, 63, 0, so its centre block is 2, 63, 2.
        assertEquals("the board opened by its centre", "rightClick 2 63 2 1", log.get(0));
        assertTrue("then a flag computed from the board", log.get(1).startsWith("clickBlock"));
        pressAndTick(Keybinds.toggleAutoSolve);
        assertTrue(hud().contains("Solver: Auto-Solver Stopped"));
        // After the stop, 40 further ticks must add no entry to the click log.
        int clicks = log.size();
        for (int i = 0; i < 40; i++) tick();
        assertEquals(clicks, log.size());
    }

    @Test
    public void worldOverlayDrawsTheSolverTargetTileUnlessTheOverlayIsOff() {
        solvingOnABoard();
        List<double[]> drawn = frame();
        // All 24 vertices are counted as a single box around the target tile.
        assertEquals("one box", 24, drawn.size());
        // Every vertex must lie within the board's x and z range 0..5 and its y layer 63..64, with
        // 0.01 of slack.
        for (double[] v : drawn) assertTrue("on the board", v[1] > -0.01 && v[1] < 5.01 && v[2] > 62.99 && v[2] < 64.01 && v[3] > -0.01 && v[3] < 5.01);
        pressAndTick(Keybinds.toggleOverlay);
        assertTrue(frame().isEmpty());
        // The overlay is switched back on so later tests start with it visible.
        pressAndTick(Keybinds.toggleOverlay);
    }

    /** A fresh world (stone floor at y 63 from x -8 to 40, z -8 to 8) after its first tick; the player stands at 0.5, 64, 0.5. */
    private static WorldClient stonePlain() {
        WorldClient world = new WorldClient();
        // The floor is 49 by 17 blocks at y 63, wide enough for the walk to the master block at x
        // 30.
        for (int x = -8; x <= 40; x++) for (int z = -8; z <= 8; z++) world.setBlock(x, 63, z, Blocks.field_150348_b);
        mc.loadWorld(world);
        // One tick is run so the handlers see the new world before the test acts.
        tick();
        return world;
    }

    /** The solve key pressed on an unopened 5x5 Minesweeper board at y 63, the player on its centre, until the solver's first click. */
    private static void solvingOnABoard() {
        GameMineSweeper.place(stonePlain(), 0, 63, 0, 5, 3, 1, 11L);
        // Puts the feet on the centre block of the board placed at 0, 63, 0.
        mc.field_71439_g.setFeet(2.5, 64, 2.5);
        pressAndTick(Keybinds.toggleAutoSolve);
        // Ticks until the log holds two clicks, the opening one and the first flag, giving up
        // after 60 ticks.
        for (int i = 0; i < 60 && mc.field_71442_b.log.size() < 2; i++) tick();
    }

    private static void pressAndTick(KeyBinding key) {
        // Press and release both happen before the tick, so the handler sees a finished tap, not a
        // held key.
        KeyBinding.physicalKey(key.func_151463_i(), true);
        KeyBinding.physicalKey(key.func_151463_i(), false);
        tick();
    }

    private static void tick() {
        // START, the game tick, then END, so handlers on either phase see one whole tick.
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.advanceTick();
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The vertices one world-render frame draws: {mode, x, y, z} in world coordinates. */
    private static List<double[]> frame() {
        List<double[]> drawn = Tessellator.field_78398_a.drawn;
        // The shared list is cleared first so only this frame's vertices are returned.
        drawn.clear();
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(1.0F));
        EntityClientPlayerMP p = mc.field_71439_g;
        // The drawn coordinates are shifted by the player's position fields to get world
        // coordinates. The mode in slot 0 is left as is.
        return drawn.stream().map(v -> new double[] {v[0], v[1] + p.field_70165_t, v[2] + p.field_70163_u, v[3] + p.field_70161_v})
                .collect(Collectors.toList());
    }

    private static List<String> hud() {
        RenderGameOverlayEvent.Text ev = new RenderGameOverlayEvent.Text(1.0F);
        MinecraftForge.EVENT_BUS.post(ev);
        return ev.left;
    }
}
