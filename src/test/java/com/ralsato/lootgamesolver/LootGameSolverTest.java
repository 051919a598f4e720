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

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.BeforeClass;
import org.junit.Test;

/** The mod started as FML starts it, then driven through the registries it filled. */
public class LootGameSolverTest {
    private static Minecraft mc;
    private static EntityClientPlayerMP player;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("lgs-start").toFile();
        mc = new Minecraft(dir);
        mc.integratedServer = new IntegratedServer("Start");
        player = mc.loadWorld(new WorldClient());
        LootGameSolver mod = new LootGameSolver();
        mod.preInit(new FMLPreInitializationEvent(new File(dir, "config"), "lootgamesolver"));
        mod.init(new FMLInitializationEvent());
        mod.postInit(new FMLPostInitializationEvent());
    }

    @Test
    public void startWritesConfigRegistersKeysAndTheLgsCommand() {
        assertTrue(new File(mc.field_71412_D, "config/lootgamesolver.cfg").isFile());
        assertTrue(Arrays.asList(mc.field_71474_y.field_74324_K)
                .containsAll(Arrays.asList(Keybinds.explore, Keybinds.toggleAutoSolve, Keybinds.toggleOverlay)));
        assertEquals(1, ClientCommandHandler.instance.func_71556_a(player, "/lgs help"));
        assertTrue(player.receivedChat.get(0).func_150260_c().contains("Commands (use /lgs help <command> for details):"));
        assertEquals(0, ClientCommandHandler.instance.func_71556_a(player, "/home"));
    }

    @Test
    public void hudShowsSolverStatusAndTheOverlayKeyHidesItOnTheNextTick() {
        assertTrue(hud().contains("Solver: Ready"));
        assertTrue("the panel texture ships with the mod", mc.func_110434_K().boundFound);
        pressOverlayKeyAndTick();
        assertFalse(LootGameSolverConfig.showOverlay);
        assertTrue(hud().isEmpty());
        pressOverlayKeyAndTick();
        assertTrue(hud().contains("Solver: Ready"));
    }

    private static void pressOverlayKeyAndTick() {
        KeyBinding.physicalKey(Keybinds.toggleOverlay.func_151463_i(), true);
        KeyBinding.physicalKey(Keybinds.toggleOverlay.func_151463_i(), false);
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static List<String> hud() {
        RenderGameOverlayEvent.Text ev = new RenderGameOverlayEvent.Text(1.0F);
        MinecraftForge.EVENT_BUS.post(ev);
        return ev.left;
    }
}
