/*
 * Scenario tests for ClientHooks' reward jobs. Each test runs on a fresh client, world and config
 * inside its own temporary folder. setUp builds the floor, registers the hooks on the Forge bus
 * and places the player 3.5 blocks along z from the reward centre. A test places chests, fills the
 * inventory, starts the reward looter through startLooting() and ticks until nothing is pending.
 * It then checks where the items ended up and what was said in chat or sent as commands. BAG is
 * static and shared by every BACKPACK, so setUp empties it before each test.
 */
package com.ralsato.lootgamesolver.client.loot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsato.lootgamesolver.client.BaritoneInventoryBridge;
import com.ralsato.lootgamesolver.client.ClientHooks;
import com.ralsato.lootgamesolver.client.Keybinds;
import com.ralsato.lootgamesolver.client.storage.InventoryProtection;
import com.ralsato.lootgamesolver.client.storage.StorageCommand;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.explorer.Explorer;

import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.File;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reward looting, trash cleanup, storage trips and mined drops as ClientHooks runs them, tick by
 * tick, on a stone floor at y 63 with the reward centre at 10, 64, 10.
 */
public class RewardStorageJobsTest {
    private static final Item GEM = new Item().stack(16).register("test:gem");
    private static final InventoryBasic BAG = new InventoryBasic("Backpack", false, 27);
    private static final Item BACKPACK = new Item() {
        // Using a BACKPACK opens a container screen over the player's inventory and the shared
        // BAG, then returns the stack unchanged.
        @Override public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
            GuiContainer screen = new GuiContainer(new ContainerBackpack(player.field_71071_by, BAG));
            screen.field_147002_h.field_75152_c = 90;
            Minecraft.func_71410_x().func_147108_a(screen);
            return stack;
        }
    }.stack(1).register("test:backpack");
    private static final int[] CENTER = {10, 64, 10};

    /** A bag window: the bag's slots, then the player's. */
    static final class ContainerBackpack extends ContainerChest {
        ContainerBackpack(IInventory player, IInventory bag) { super(player, bag); }
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Minecraft mc;
    private WorldClient world;
    private EntityClientPlayerMP player;
    private ClientHooks hooks;

    @Before
    public void setUp() {
        // BAG outlives each test because it is static, so emptying it here keeps gems from one
        // test out of the next.
        for (int i = 0; i < BAG.func_70302_i_(); i++) BAG.func_70299_a(i, null);
        mc = new Minecraft(folder.getRoot());
        // Each test reads its config from its own folder, so storage marks and flags set by one
        // test never carry over.
        LootGameSolverConfig.load(new File(folder.getRoot(), "config/lootgamesolver.cfg"));
        mc.integratedServer = new IntegratedServer("World A");
        world = new WorldClient();
        player = mc.loadWorld(world);
        floor(-2, 22);
        // Keybinds are registered once per JVM; registering again is skipped once the explore key
        // exists.
        if (Keybinds.explore == null) Keybinds.register();
        hooks = new ClientHooks();
        // The hooks stay registered only until tearDown, so hooks from earlier tests receive no
        // events from this one.
        MinecraftForge.EVENT_BUS.register(hooks);
        stand(10.5, 13.5);
        // One tick lets the hooks see the loaded world before the test starts.
        tick(1);
    }

    @After
    public void tearDown() { MinecraftForge.EVENT_BUS.unregister(hooks); }

    private void floor(int from, int to) {
        for (int x = from; x <= to; x++) for (int z = from; z <= to; z++) world.setBlock(x, 63, z, Blocks.field_150348_b);
    }

    /** The storage chest at 100, 64, 100 on its floor; marked, home beside it and storage on when mark is set. */
    private TileEntityChest storage(boolean mark) {
        floor(97, 103);
        TileEntityChest storage = chest(100, 64, 100);
        if (!mark) return storage;
        // The player stands beside the chest and is turned so that refreshMouseOver aims at it
        // before setChest is run.
        stand(100.5, 101.5);
        player.field_70177_z = 180F;
        player.field_70125_A = 45F;
        mc.refreshMouseOver();
        lgs("setChest");
        // /sethome goes out as chat first, then setHome and enable are run through the command.
        player.func_71165_d("/sethome");
        lgs("setHome");
        lgs("enable");
        // Confirms the marked chest at 100, 64, 100 is the only storage target.
        assertArrayEquals(new String[] {"block:0:100:64:100"}, LootGameSolverConfig.storageTargets);
        return storage;
    }

    private void stand(double x, double z) {
        player.setFeet(x, 64, z);
        player.field_70122_E = true;
    }

    private TileEntityChest chest(int x, int y, int z, ItemStack... items) {
        world.setBlock(x, y, z, Blocks.field_150486_ae);
        TileEntityChest chest = new TileEntityChest();
        world.setTileEntity(x, y, z, chest);
        // Items go into the chest's slots 0, 1, 2 and so on, in argument order.
        for (int i = 0; i < items.length; i++) chest.func_70299_a(i, items[i]);
        return chest;
    }

    private void fill(int from, int to, ItemStack stack) {
        // The range is inclusive, so fill(0, 35, ...) covers all 36 main-inventory slots. Each
        // slot gets its own copy of the stack.
        for (int i = from; i <= to; i++) player.field_71071_by.field_70462_a[i] = stack.func_77946_l();
    }

    /** One game tick: a frame (the camera turns by the time since the last one), the game's part, the client tick. */
    private void tick(int ticks) {
        for (int t = 0; t < ticks; t++) {
            try {
                // The short sleep makes sure time passes between frames, so the camera's
                // time-based turn has a nonzero step.
                Thread.sleep(4);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            hooks.renderTick(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 1F));
            mc.advanceTick();
            // Order per tick: render tick START, the game's own tick, then client tick END.
            hooks.clientTick(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    private boolean chatSays(String text) {
        for (IChatComponent line : player.receivedChat) if (line.func_150260_c().contains(text)) return true;
        return false;
    }

    private void startLooting() {
        hooks.setRewardCenter(CENTER);
        hooks.ensureInventoryBaseline(mc);
        hooks.rewardLooter.start(mc, CENTER, MiniGame.MINESWEEPER);
        hooks.setRewardReturnPending(true);
    }

    private void runUntilDone(int ticks) {
        // Stops as soon as neither a reward return nor a storage recovery is pending. The count is
        // only an upper bound, so each test still asserts the outcome afterwards.
        for (int t = 0; t < ticks && (hooks.rewardReturnPending || hooks.storageRecovery != null); t++) tick(1);
    }

    /**
     * Calls StorageCommand directly with the arguments /lgs would pass, without going through
     * chat.
     */
    private void lgs(String... args) { new StorageCommand().func_71515_b(player, args); }

    private static int count(IInventory inventory, Item item) {
        int n = 0;
        for (int i = 0; i < inventory.func_70302_i_(); i++) {
            ItemStack stack = inventory.func_70301_a(i);
            // Adds up stack sizes of every stack holding the item, whatever its damage. This is
            // why gems of damage 0..3 in the first test sum to 4 + 5 + 6 + 7 = 22.
            if (stack != null && stack.func_77973_b() == item) n += stack.field_77994_a;
        }
        return n;
    }

    @Test
    public void rewardsGoIntoTheInventoryAndThenTheBackpack() {
        // The player stands on the centre with one chest on each side of it.
        stand(10.5, 10.5);
        TileEntityChest[] chests = {chest(10, 64, 9, new ItemStack(GEM, 4, 0)), chest(11, 64, 10, new ItemStack(GEM, 5, 1)),
                chest(10, 64, 11, new ItemStack(GEM, 6, 2)), chest(9, 64, 10, new ItemStack(GEM, 7, 3))};
        player.field_71071_by.field_70462_a[0] = new ItemStack(BACKPACK, 1, 0);
        // Slot 0 holds the backpack and slots 1..33 are full, so only slots 34 and 35 are free
        // when the 22 gems arrive.
        fill(1, 33, new ItemStack(Blocks.field_150347_e, 64, 0));
        startLooting();
        runUntilDone(1500);
        assertFalse(hooks.rewardReturnPending);
        assertTrue(hooks.rewardLooter.completed());
        for (TileEntityChest chest : chests) assertEquals(0, count(chest, GEM));
        assertEquals(22, count(BAG, GEM) + count(player.field_71071_by, GEM));
        // Some gems must be in BAG, showing the overflow beyond the two free slots went into the
        // backpack.
        assertTrue(count(BAG, GEM) > 0);
        // All 33 full stacks are still in the inventory, so looting never moved them out to make
        // room.
        assertEquals(33 * 64, count(player.field_71071_by, Item.func_150898_a(Blocks.field_150347_e)));
        assertNull(mc.field_71462_r);
    }

    @Test
    public void withoutBaritoneTheAskedHotbarBagIsUsedAndAnEmptySlotIsRefused() {
        player.field_71071_by.field_70462_a[4] = new ItemStack(BACKPACK, 1, 0);
        // Slot 5 is empty, so the call is refused. Slot 4 holds the backpack, so it is selected
        // and its screen opens.
        assertFalse(BaritoneInventoryBridge.useHotbarItem(mc, 5));
        assertTrue(BaritoneInventoryBridge.useHotbarItem(mc, 4));
        assertEquals(4, player.field_71071_by.field_70461_c);
        assertTrue(mc.field_71462_r instanceof GuiContainer);
    }

    @Test
    public void farFromTheRoomTheCheckpointIsSavedAndResumeLootGoesOn() {
        TileEntityChest reward = chest(10, 64, 11, new ItemStack(GEM, 3, 0));
        startLooting();
        tick(20);
        // After 20 ticks of looting, the player is moved 40 blocks along x. A single tick there is
        // enough to pause the job and save the checkpoint.
        stand(50.5, 10.5);
        tick(1);
        assertFalse(hooks.rewardReturnPending);
        assertTrue(chatSays("Reward collection paused: too far from the room. Return nearby and use /lgs resumeLoot."));
        PendingLootStore.Checkpoint saved = hooks.rewardLooter.pendingCheckpoint();
        assertArrayEquals(CENTER, saved.center);
        assertEquals(MiniGame.MINESWEEPER, saved.game);
        // Resuming from far away is refused and nothing becomes pending.
        lgs("resumeLoot");
        tick(1);
        assertTrue(chatSays("No pending loot nearby in this world and dimension."));
        assertFalse(hooks.rewardReturnPending);

        stand(10.5, 13.5);
        // Back near the room, an open inventory screen still blocks the resume until it is closed.
        mc.func_147108_a(new GuiInventory(player));
        lgs("resumeLoot");
        tick(1);
        assertTrue(chatSays("Stop other automation and close screens before resuming loot."));
        player.func_71053_j();
        lgs("resumeLoot");
        tick(1);
        assertTrue(chatSays("Resuming the saved reward collection."));
        runUntilDone(600);
        assertTrue(hooks.rewardLooter.completed());
        assertEquals(0, count(reward, GEM));
        assertEquals(3, count(player.field_71071_by, GEM));
        // Once the resumed job completes, the saved checkpoint is cleared.
        assertNull(hooks.rewardLooter.pendingCheckpoint());
    }

    @Test
    public void trashCleanupMovesOnlyTrashAndNeverABaselineItem() {
        chest(10, 64, 11, new ItemStack(GEM, 1, 0));
        ItemStack[] main = player.field_71071_by.field_70462_a;
        // Slots 3..5 are captured as the baseline. Slots 20..22 are added afterwards.
        main[3] = new ItemStack(Blocks.field_150346_d, 10, 0);
        main[4] = new ItemStack(Blocks.field_150347_e, 64, 0);
        main[5] = new ItemStack(Blocks.field_150351_n, 5, 0);
        hooks.captureInventoryBaseline(mc);
        // Slot 20 holds the same block as baseline slot 5, yet it is cleared while slot 5 keeps
        // its 5. Baseline protection is therefore not by item type alone.
        main[20] = new ItemStack(Blocks.field_150351_n, 7, 0);
        main[21] = new ItemStack(Blocks.field_150424_aL, 3, 0);
        main[22] = new ItemStack(GEM, 2, 0);
        startLooting();
        // Pre-cleanup is requested after the looter has started, so the cleanup runs as part of
        // this reward job.
        hooks.setRewardPreCleanupPending(true);
        runUntilDone(600);
        assertTrue(player.sentChat.contains("/trash_can"));
        assertEquals("Trash cleared", hooks.trashCleanup.status());
        assertNull(main[20]);
        assertNull(main[21]);
        assertEquals(10, main[3].field_77994_a);
        assertEquals(64, main[4].field_77994_a);
        assertEquals(5, main[5].field_77994_a);
        // Gems are never treated as trash: the 2 carried plus the 1 looted make 3.
        assertEquals(3, count(player.field_71071_by, GEM));
    }

    @Test
    public void fullInventoryMakesAStorageTripIntoTheMarkedChestEmptyingTheBag() {
        TileEntityChest reward = chest(10, 64, 11, new ItemStack(GEM, 3, 0));
        TileEntityChest storage = storage(true);
        stand(10.5, 13.5);
        // All 36 slots are filled, then slot 9 is swapped for the backpack, leaving 35 full stacks
        // and no free slot for rewards.
        fill(0, 35, new ItemStack(Blocks.field_150347_e, 64, 0));
        player.field_71071_by.field_70462_a[9] = new ItemStack(BACKPACK, 1, 0);
        BAG.func_70299_a(4, new ItemStack(GEM, 5, 4));
        startLooting();
        runUntilDone(2500);
        assertTrue(player.sentChat.containsAll(Arrays.asList("/setwarp returnLooting", "/home", "/warp returnLooting")));
        assertTrue(chatSays("Storage trip complete; resuming saved rewards."));
        // The storage chest has 27 slots. The bag's 5 gems take one of them, so exactly 26 stacks
        // of filler fit into the rest.
        assertEquals(26 * 64, count(storage, Item.func_150898_a(Blocks.field_150347_e)));
        assertEquals(5, count(storage, GEM));
        // The backpack itself stays in slot 9 and is not deposited.
        assertTrue(InventoryProtection.bag(player.field_71071_by.field_70462_a[9]));
        // Back at the rewards, the rest is collected (and packed into the emptied bag).
        assertTrue(hooks.rewardLooter.completed());
        assertEquals(0, count(reward, GEM));
        assertEquals(3, count(player.field_71071_by, GEM) + count(BAG, GEM));
    }

    @Test
    public void aTripLeftAtTheStorageResumesThereAfterLogin() {
        storage(true);
        chest(10, 64, 11, new ItemStack(GEM, 3, 0));
        stand(10.5, 13.5);
        fill(0, 35, new ItemStack(Blocks.field_150347_e, 64, 0));
        startLooting();
        // Ticks until the trip reaches its deposit step, giving up after 300 ticks.
        for (int t = 0; t < 300 && !(hooks.storageRecovery != null && hooks.storageRecovery.status().equals("Depositing items")); t++) tick(1);
        assertEquals("Depositing items", hooks.storageRecovery.status());
        EntityClientPlayerMP left = player;
        mc.unloadWorld();
        // With no world loaded for 601 ticks, the recovery job must be dropped.
        tick(601);
        assertNull(hooks.storageRecovery);

        // The login: a fresh world and player, where and as the player left, with the server's blocks and inventory.
        world = new WorldClient();
        player = mc.loadWorld(world);
        floor(-2, 22);
        chest(10, 64, 11, new ItemStack(GEM, 3, 0));
        // The storage chest is rebuilt empty but not marked again, so the resume depends on state
        // saved before the unload.
        TileEntityChest storage = storage(false);
        for (int i = 0; i < 36; i++) {
            ItemStack carried = left.field_71071_by.field_70462_a[i];
            player.field_71071_by.field_70462_a[i] = carried == null ? null : carried.func_77946_l();
        }
        // The new player copies the old one's position and look from its fields, as a real login
        // would restore them.
        stand(left.field_70165_t, left.field_70161_v);
        player.field_70177_z = left.field_70177_z;
        player.field_70125_A = left.field_70125_A;
        tick(60);
        assertTrue(chatSays("Resuming the interrupted storage trip."));
        runUntilDone(2500);
        // The new player sends only the return warp, so the trip resumes after the steps that
        // already ran before the unload.
        assertEquals(Arrays.asList("/warp returnLooting"), player.sentChat);
        assertTrue(chatSays("Storage trip complete; resuming saved rewards."));
        // With no gems in the bag this time, all 27 chest slots fill with filler stacks.
        assertEquals(27 * 64, count(storage, Item.func_150898_a(Blocks.field_150347_e)));
        assertTrue(hooks.rewardLooter.completed());
        assertEquals(3, count(player.field_71071_by, GEM));
    }

    @Test
    public void minedDropsAreSavedAndLoadedPerWorld() {
        MinedDropTracker tracker = new MinedDropTracker();
        // The store is keyed by Explorer.worldIdentity and a player id string, so each world gets
        // its own file.
        MinedDropStore store = new MinedDropStore(new File(folder.getRoot(), "config/lootgamesolver"),
                Explorer.worldIdentity(mc), player.func_110124_au().toString());
        tracker.observe(MinedDropTracker.inventory(mc), false, MinedDropTracker::eligible);
        player.field_71071_by.field_70462_a[9] = new ItemStack(Blocks.field_150344_f, 20, 0);
        // The first observe records the starting inventory. The second, with true, records the 20
        // new items in slot 9 as mined drops.
        tracker.observe(MinedDropTracker.inventory(mc), true, MinedDropTracker::eligible);
        assertTrue(store.save(tracker));
        // This world's file is loaded after 40 ticks in it: the mined planks count as cleanup.
        tick(45);
        assertTrue(hooks.trashCleanup.shouldClean(mc));

        // Changing the server name and loading another world gives a different world identity. No
        // mined drops are stored for it, so after the wait there is nothing to clean.
        mc.integratedServer = new IntegratedServer("World B");
        WorldClient other = new WorldClient();
        mc.field_71441_e = other;
        other.addEntity(player);
        tick(45);
        assertFalse(hooks.trashCleanup.shouldClean(mc));
    }
}
