/*
 * Feeds /lgs chat input to ClientCommandHandler on a client that is started once for the class. It
 * checks both the reply lines and what LootGameSolverConfig holds after reloading the config file
 * from disk. lgs clears the player's chat, runs the command, asserts a return of 1 and joins the
 * new lines. reload re-reads lootgamesolver.cfg, so a value passes only if it was written out.
 * tick ends one client tick on the local ClientHooks, which carries out queued requests. All
 * fields are static and shared, so config state left by one test carries into the next unless that
 * test resets it.
 */
package com.ralsato.lootgamesolver.client.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsato.lootgamesolver.LootGameSolverTest;
import com.ralsato.lootgamesolver.client.ClientHooks;
import com.ralsato.lootgamesolver.client.loot.PendingLootStore;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.pathfinder.BaritoneTransitCoordinator;

import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.File;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.item.EntityMinecartChest;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.client.ClientCommandHandler;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The /lgs jobs as chat input through the client command registry the started mod filled. The
 * mod's own hooks are out of reach, so the requests that wait for a tick are carried out by a
 * ClientHooks ticked here, as the game ticks the mod's.
 */
public class StorageCommandTest {
    private static Minecraft mc;
    private static WorldClient world;
    private static EntityClientPlayerMP player;
    private static File cfg;
    private static ClientHooks hooks;

    @BeforeClass
    public static void start() throws Exception {
        // The client is started once for the whole class under the name "Commands", and the config
        // file path is built from its field_71412_D.
        mc = LootGameSolverTest.startedClient("Commands");
        world = mc.field_71441_e;
        player = mc.field_71439_g;
        cfg = new File(mc.field_71412_D, "config/lootgamesolver.cfg");
        // A separate ClientHooks instance: its exploration state and its queued requests are what
        // tick() drives and what the tests inspect.
        hooks = new ClientHooks();
    }

    /** Chat input "/lgs args"; returns the lines the player got. */
    private static String lgs(String args) {
        // Clearing first makes the returned text hold only this command's reply.
        player.receivedChat.clear();
        // A return of 1 is required even when the reply is a usage or error line, so every input
        // here must reach the /lgs command.
        assertEquals(1, ClientCommandHandler.instance.func_71556_a(player, "/lgs " + args));
        return chat();
    }

    private static String chat() {
        StringBuilder text = new StringBuilder();
        // Each line's func_150260_c text goes on its own row. If that text is null, StringBuilder
        // writes the word null, which the help test checks for.
        for (IChatComponent line : player.receivedChat) text.append(line.func_150260_c()).append('\n');
        return text.toString();
    }

    private static void tick() { hooks.clientTick(new TickEvent.ClientTickEvent(TickEvent.Phase.END)); }

    /**
     * Re-reading the file into the static fields makes each later assertion test what was
     * persisted, not only what was set in memory.
     */
    private static void reload() { LootGameSolverConfig.load(cfg); }

    private static void aim(double feetX, double feetZ, float yaw) {
        player.setFeet(feetX, 64, feetZ);
        player.field_70177_z = yaw;
        player.field_70125_A = 45F;
        // refreshMouseOver runs after the feet, field_70177_z and field_70125_A change, so a
        // command sees the new aim.
        mc.refreshMouseOver();
    }

    @Test
    public void helpDescribesEachCommandUnknownInputGetsTheUsageLineAndPrefixesComplete() {
        String all = lgs("help");
        assertEquals(16, player.receivedChat.size());
        assertFalse("every listed command has a help line", all.contains("null"));
        // Help lookup ignores case (SETWARP finds setWarp) and answers resetCheckpoint with the
        // clearCheckpoint line. A word that is not a command gets the unknown-command line.
        assertTrue(lgs("help SETWARP").contains("/lgs setWarp <name> - Use /warp <name> as the storage destination"));
        assertTrue(lgs("help resetCheckpoint").contains("/lgs clearCheckpoint - Clear saved loot"));
        assertTrue(lgs("help warp").contains("Unknown command. Use /lgs help to see all commands."));
        // An unknown subcommand such as warp is answered with the full usage line.
        assertTrue(lgs("warp base").contains("[LootGameSolver] /lgs help [command] | caveMode [on|off|status] | setHome"));
        StorageCommand command = new StorageCommand();
        // Completion matches the typed prefix without regard to case and keeps the command's
        // listing order. After help, the second word is completed the same way, caveMode completes
        // its own options, and a setWarp name is never completed.
        assertEquals(Arrays.asList("clearChest", "clearChests", "clearWarp", "clearStorage", "clearCheckpoint"),
                command.func_71516_a(player, new String[] {"CLEAR"}));
        assertEquals(Arrays.asList("setHome", "setWarp", "setChest", "setStorage"), command.func_71516_a(player, new String[] {"help", "set"}));
        assertEquals(Arrays.asList("status"), command.func_71516_a(player, new String[] {"caveMode", "s"}));
        assertTrue(command.func_71516_a(player, new String[] {"setWarp", "s"}).isEmpty());
    }

    @Test
    public void caveModePersistsAndTheNextTickRefreshesTheExplorersSearchLeg() {
        BaritoneTransitCoordinator transit = hooks.exploration.baritoneCoordinator;
        // Puts the coordinator into a running search leg (searchMove, searchX 40, searchTicks 7)
        // so that the refresh after the mode change can be seen.
        transit.searchMove = true;
        transit.searchX = 40;
        transit.searchTicks = 7;
        assertTrue(lgs("caveMode on").contains("Cave mode enabled: cave travel allowed."));
        reload();
        assertTrue(LootGameSolverConfig.caveMode);
        // The command does not hand the leg over itself; searchHandoff stays false until the next
        // tick.
        assertFalse(transit.searchHandoff);
        tick();
        // The leg is handed over again (searchTicks restarts); with no Baritone the handoff replans at once.
        assertEquals(0, transit.searchTicks);
        assertTrue(transit.searchMove && transit.searchHandoff && transit.searchNext);
        assertEquals("Replanning search", hooks.exploration.status);

        // An unrecognised option gets the caveMode usage line, a bare caveMode reports the current
        // state, and options ignore case (OFF).
        assertTrue(lgs("caveMode maybe").contains("/lgs caveMode [on|off|status] - Allow cave travel"));
        assertTrue(lgs("caveMode").contains("Cave mode enabled"));
        assertTrue(lgs("caveMode OFF").contains("Cave mode disabled: Explorer travels near the surface."));
        reload();
        assertFalse(LootGameSolverConfig.caveMode);
    }

    @Test
    public void enableAndDisablePersistOnlyThePreference() {
        // A destination is set first. Enable then stores only the preference, and disable later
        // leaves the /home destination saved.
        lgs("setHome");
        lgs("enable");
        reload();
        assertTrue(LootGameSolverConfig.storageEnabled);
        assertTrue(lgs("disable").contains("Storage recovery preference disabled. Destinations and targets remain saved."));
        reload();
        assertFalse(LootGameSolverConfig.storageEnabled);
        assertEquals("/home", LootGameSolverConfig.storageDestination);
    }

    @Test
    public void destinationsFollowTheWarpNameRulesAndClearWarpKeepsTheTargets() {
        String here = Explorer.worldIdentity(mc);
        // Destinations are bound to the world identity from Explorer.worldIdentity. One saved for
        // another world counts as none here, so clearWarp has nothing to clear.
        LootGameSolverConfig.setStorageDestination("another world", "/home");
        assertTrue(lgs("clearWarp").contains("No storage configuration for this world."));
        lgs("setHome");
        reload();
        assertEquals(here, LootGameSolverConfig.storageWorld);
        assertEquals("/home", LootGameSolverConfig.storageDestination);
        // A name with a dot is refused with the name-rules line, and RETURNLOOTING is refused too.
        // Neither refusal touches the saved /home.
        assertTrue(lgs("setWarp my.base").contains("Warp names may contain letters, numbers, underscores and hyphens"));
        lgs("setStorage RETURNLOOTING");
        reload();
        assertEquals("refused names change nothing", "/home", LootGameSolverConfig.storageDestination);
        // setStorage with a valid name works like setWarp and stores /warp base-1.
        assertTrue(lgs("setStorage base-1").contains("Storage warp selected."));
        reload();
        assertEquals("/warp base-1", LootGameSolverConfig.storageDestination);

        // clearWarp blanks only the destination. The world binding and the target list both
        // survive the reload.
        LootGameSolverConfig.setStorageTargets(new String[] {"block:0:1:2:3"});
        assertTrue(lgs("clearWarp").contains("Storage destination cleared; marked targets remain saved."));
        reload();
        assertEquals("", LootGameSolverConfig.storageDestination);
        assertEquals(here, LootGameSolverConfig.storageWorld);
        assertArrayEquals(new String[] {"block:0:1:2:3"}, LootGameSolverConfig.storageTargets);
    }

    @Test
    public void theLookedAtChestOrChestCartIsMarkedOnceAndUnmarkedAndClearChestsEmptiesTheList() {
        // Starts with no destination and no targets, so the first mark is the one that binds this
        // world.
        LootGameSolverConfig.setStorageDestination("", "");
        LootGameSolverConfig.setStorageTargets(new String[0]);
        // A chest block with its tile entity at (4, 64, 4), plain stone at (8, 64, 8) and a chest
        // cart at (12.5, 64, 14) give two markable targets and one that is not.
        world.setBlock(4, 64, 4, Blocks.field_150486_ae);
        world.setTileEntity(4, 64, 4, new TileEntityChest());
        world.setBlock(8, 64, 8, Blocks.field_150348_b);
        EntityMinecartChest cart = new EntityMinecartChest(world);
        cart.setFeet(12.5, 64, 14);
        world.addEntity(cart);

        aim(4.5, 5.5, 180F);
        // A block key ends with the block's coordinates, here 4:64:4.
        assertTrue(lgs("setChest").contains("Storage target marked: block:0:4:64:4."));
        // setStorage with no name marks the aimed target as setChest does. Marking the same chest
        // a second time adds no entry, as the two-element list below shows.
        lgs("setStorage");
        aim(12.5, 12.5, 0F);
        lgs("setStorage");
        aim(8.5, 9.5, 180F);
        // Stone holds no inventory, so the mark is refused and the list is left unchanged.
        assertTrue(lgs("setChest").contains("Look directly at a loaded inventory block or inventory entity."));
        reload();
        assertEquals("the first mark binds this world", Explorer.worldIdentity(mc), LootGameSolverConfig.storageWorld);
        // A cart is keyed by its func_110124_au, not by its position.
        String cartKey = "entity:0:" + cart.func_110124_au();
        assertArrayEquals(new String[] {"block:0:4:64:4", cartKey}, LootGameSolverConfig.storageTargets);

        aim(4.5, 5.5, 180F);
        // Unmarking works on the aimed target, and a second try reports that it was not marked.
        assertTrue(lgs("clearChest").contains("Storage target unmarked."));
        assertTrue(lgs("clearChest").contains("That target was not marked."));
        reload();
        assertArrayEquals(new String[] {cartKey}, LootGameSolverConfig.storageTargets);
        assertTrue(lgs("clearChests").contains("All marked storage targets cleared."));
        reload();
        assertEquals(0, LootGameSolverConfig.storageTargets.length);
    }

    @Test
    public void clearStorageDropsDestinationAndTargetsAndDisablesAsStorageStatusShows() {
        lgs("setWarp vault");
        LootGameSolverConfig.setStorageTargets(new String[] {"block:0:1:2:3"});
        lgs("enable");
        // storageStatus reports destination, target count and preference together on one line.
        assertTrue(lgs("storageStatus").contains("Storage: /warp vault; targets: 1; preference: enabled."));
        // Unlike clearWarp and disable, clearStorage drops the world binding, the destination and
        // the targets, and also turns the preference off.
        assertTrue(lgs("clearStorage").contains("Storage configuration cleared."));
        reload();
        assertEquals("", LootGameSolverConfig.storageWorld);
        assertEquals("", LootGameSolverConfig.storageDestination);
        assertEquals(0, LootGameSolverConfig.storageTargets.length);
        assertFalse(LootGameSolverConfig.storageEnabled);
        assertTrue(lgs("storageStatus").contains("Storage: not configured for this world; targets: 0; preference: disabled."));
    }

    @Test
    public void clearCheckpointAndResetCheckpointDropTheSavedLootOnTheNextTick() {
        // The store is opened on pending-loot.json under the client's config folder, so the test
        // can save a checkpoint and see when it is gone.
        PendingLootStore store = new PendingLootStore(new File(mc.field_71412_D, "config/lootgamesolver/pending-loot.json"));
        // Both names run in turn, each after a fresh save, so each alias has to clear the
        // checkpoint on its own.
        for (String command : new String[] {"clearCheckpoint", "resetCheckpoint"}) {
            assertTrue(store.save(Explorer.worldIdentity(mc), 0, new int[] {5, 64, 5}, MiniGame.SUDOKU));
            lgs(command);
            // The command only queues the request. The saved loot is still there until tick()
            // runs, and after that tick the confirmation line is in the chat.
            assertNotNull("only requested", store.load());
            tick();
            assertNull(command, store.load());
            assertTrue(chat().contains("Checkpoint cleared."));
        }
    }
}
