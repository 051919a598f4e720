/*
 * Exercises Explorer's return logic on a single stone layer at y 63 covering x and z -24..24, so
 * feet stand at y 64. headingForStructure makes an explorer aimed at a TileEntity at (8, 60, 0)
 * and begins its access trail. recordAccessPoint then lays the trail points that the saved-return,
 * restart and chest-pit tests follow back. Pending searches advance through
 * goalCoordinator.checkPendingSearches, so the tests poll it up to 100 times until the field they
 * watch changes.
 */
package com.ralsato.lootgamesolver.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Room exits, saved-trail returns and the chest-pit return, run by Explorer on a stone plain (floor y=63). */
public class ExplorerReturnTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Minecraft mc;
    private WorldClient world;

    @Before public void plain() {
        mc = new Minecraft(folder.getRoot());
        world = new WorldClient();
        for (int x = -24; x <= 24; x++) for (int z = -24; z <= 24; z++) world.setBlock(x, 63, z, Blocks.field_150348_b);
        mc.loadWorld(world);
    }

    /** A fresh explorer heading for a structure below (8, 60, 0), with the player's feet at (0, 64, 0). */
    private Explorer headingForStructure() {
        Explorer e = new Explorer();
        e.world = world;
        e.knownStructure = new int[]{8, 60, 0};
        e.target = new TileEntity();
        e.target.field_145851_c = 8; e.target.field_145848_d = 60; e.target.field_145849_e = 0;
        e.beginAccessTrail(mc);
        return e;
    }

    @Test public void failedRoomExitMovesOnToTheNextCandidate() {
        // Two-high stone on all eight neighbours of the origin walls the player in, so the first
        // room exit search cannot succeed.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) if (x != 0 || z != 0)
            for (int y = 64; y <= 65; y++) world.setBlock(x, y, z, Blocks.field_150348_b);
        Explorer e = new Explorer();
        // Each candidate holds two points of three coordinates: the first leads toward +x, the
        // second toward +z.
        int[] first = {5, 64, 0, 8, 64, 0}, second = {0, 64, 5, 0, 64, 8};
        e.roomExitCandidates = new ArrayList<>(Arrays.asList(first, second));
        assertTrue(e.startNextRoomExitSearch(mc));
        assertSame(first, e.activeRoomExit);
        // Polling stops as soon as activeRoomExit moves off the first candidate, or after 100
        // rounds.
        for (int i = 0; i < 100 && e.activeRoomExit == first; i++) e.goalCoordinator.checkPendingSearches(mc, e);
        assertSame(second, e.activeRoomExit);
        // After the failure the index points at the second candidate, and a new join search is
        // already running for it.
        assertEquals(1, e.roomExitCandidateIndex);
        assertTrue(e.roomExitPlanning && e.returnJoinSearch != null);
    }

    @Test public void savedReturnJoinsTheTrailAndFollowsItOut() {
        Explorer e = headingForStructure();
        // The trail runs from (0, 64, 0) to (6, 64, 0), and the player stands five blocks off it
        // at (3.5, 64, 5.5).
        for (int x = 0; x <= 6; x++) e.recordAccessPoint(x, 64, 0);
        mc.field_71439_g.setFeet(3.5, 64, 5.5);
        assertTrue(e.startSavedReturn(mc, true, 128));
        for (int i = 0; i < 100 && e.returnJoinSearch != null; i++) e.goalCoordinator.checkPendingSearches(mc, e);
        assertTrue(e.returning && e.route.size() >= 8);
        // The route starts one block toward the trail at (3, 64, 4) and ends at the trail's start.
        // The four steps across to x 3 plus the steps back along the trail to x 0 make at least 8
        // points.
        assertArrayEquals(new int[]{3, 64, 4}, Arrays.copyOf(e.route.get(0), 3));
        assertArrayEquals(new int[]{0, 64, 0}, Arrays.copyOf(e.route.get(e.route.size() - 1), 3));
        // Rerouting clears the route, starts a new join search and marks the return as rejoining
        // the saved trail.
        assertTrue(e.rerouteSavedReturn(mc, 1));
        assertTrue(e.returnJoinSearch != null && e.rejoiningSavedTrail && e.route.isEmpty());
    }

    @Test public void accessTrailIsWalkedAgainAfterARestart() {
        Explorer before = headingForStructure();
        for (int x = 0; x <= 5; x++) before.recordAccessPoint(x, 64, 0);
        // The trail is persisted, and a new explorer aimed at the same structure reads it back. It
        // walks all six points, ending at (5, 64, 0).
        before.persistAccessTrail(true);
        Explorer after = headingForStructure();
        assertTrue(after.reuseSavedAccessPath(mc));
        assertEquals(6, after.route.size());
        assertArrayEquals(new int[]{5, 64, 0}, after.route.get(5));
    }

    @Test public void returnStepSlotIsDroppedWhenThePlayerLeavesTheWorld() {
        // Slot 3 holds 8 of field_150347_e, and placing a step selects it, which makes
        // field_70461_c 3.
        mc.field_71439_g.field_71071_by.field_70462_a[3] = new ItemStack(Blocks.field_150347_e, 8, 0);
        Explorer e = new Explorer();
        int[] step = {1, 65, 0};
        assertTrue(e.blockPlacer.tryPlaceReturnStep(mc, step, true));
        assertEquals(3, mc.field_71439_g.field_71071_by.field_70461_c);
        // After unloadWorld the placer refuses the same step and no longer holds a block
        // selection.
        mc.unloadWorld();
        assertFalse(e.blockPlacer.tryPlaceReturnStep(mc, step, true));
        assertFalse(e.blockPlacer.selectingBlock());
    }

    @Test public void chestPitReturnStartsItsSearch() {
        Explorer e = headingForStructure();
        // The trail leads out along -z, and chests stand on the other three sides of the feet, at
        // +x, -x and +z.
        for (int z = -1; z >= -3; z--) e.recordAccessPoint(0, 64, z);
        world.setBlock(1, 64, 0, Blocks.field_150486_ae);
        world.setBlock(-1, 64, 0, Blocks.field_150486_ae);
        world.setBlock(0, 64, 1, Blocks.field_150486_ae);
        assertTrue(e.startChestPitReturn(mc, true));
        assertTrue(e.chestPitNav.active() && e.returning);
        // A single advance reports that it is searching for a reachable jump out of the pit.
        assertTrue(e.advanceChestPitReturn(mc));
        assertEquals("Finding a reachable jump out of the chest pit", e.status);
    }
}
