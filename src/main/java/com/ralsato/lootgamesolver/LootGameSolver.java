/*
 * Wires the mod into FML's three load phases. Pre-init loads the config from FML's suggested file;
 * init, on the client only, registers the key bindings, one ClientHooks object on both event buses
 * along with its world renderer, and the storage command; post-init disables Baritone's chat
 * commands, again only on the client. Keybinds.register reads key codes from the config, so it
 * depends on pre-init having run first.
 */
package com.ralsato.lootgamesolver;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.client.ClientHooks;
import com.ralsato.lootgamesolver.client.Keybinds;
import com.ralsato.lootgamesolver.client.storage.StorageCommand;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The mod's entry point. Client only: the hooks read the client's Minecraft instance as they are
 * built, so nothing is built on a dedicated server; LootGames and Baritone are reached by reflection.
 */
@Mod(modid = LootGameSolver.MODID, name = "LootGameSolver", version = Tags.VERSION,
        acceptableRemoteVersions = "*", dependencies = "after:lootgames")
public class LootGameSolver {
    public static final String MODID = "lootgamesolver";
    public static final Logger LOG = LogManager.getLogger("LootGameSolver");

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        LootGameSolverConfig.load(event.getSuggestedConfigurationFile());
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Returns before anything is built or registered on the server side.
        if (!event.getSide().isClient()) return;
        Keybinds.register();
        // One instance serves both buses, so its tick, input, chat and HUD handlers share its
        // state.
        ClientHooks hooks = new ClientHooks();
        // Ticks and key input come on the FML bus; chat, interaction and the HUD on Forge's.
        FMLCommonHandler.instance().bus().register(hooks);
        MinecraftForge.EVENT_BUS.register(hooks);
        MinecraftForge.EVENT_BUS.register(hooks.getWorldRenderer());
        ClientCommandHandler.instance.registerCommand(new StorageCommand());
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
        // Runs in post-init, after every mod's init phase has finished.
        if (event.getSide().isClient()) BaritoneNavigationBridge.disableChatCommands();
    }
}
