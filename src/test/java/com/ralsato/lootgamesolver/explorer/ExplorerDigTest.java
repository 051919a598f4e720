/*
 * Runs Explorer's digging and swimming planners on a client world filled with stone from y 40 to
 * 63 over x and z -16..16, with field_75098_d set on the player. The staircase tests begin a dig,
 * call stairStep once to plan the route, and check excavationRoute with assertStair. They also
 * check that miningTarget is the ExplorerGeometry.supportKey of the first block to mine. The tool
 * test turns field_75098_d off again, and the swim test floods the west part of the area before
 * checking the shore route and the camera turn.
 */
package com.ralsato.lootgamesolver.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsato.lootgamesolver.client.DigToolSelector;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerGeometry;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Staircase plans, the sealed-pit dig out and the shore swim with its camera, on stone filled y 40..63. */
public class ExplorerDigTest {
    private static final Block STONE = Blocks.field_150348_b, WATER = Blocks.field_150355_j;
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Minecraft mc;
    private WorldClient world;
    private Explorer e;

    @Before public void ground() {
        mc = new Minecraft(folder.getRoot());
        world = new WorldClient();
        for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) for (int y = 40; y <= 63; y++) world.setBlock(x, y, z, STONE);
        mc.loadWorld(world).field_71075_bZ.field_75098_d = true;
        e = new Explorer();
        // The explorer is given the world directly rather than through the client.
        e.world = world;
    }

    /** Each step is beside the last, one level toward the goal, with no water within one block of it. */
    private void assertStair(int[] from, List<int[]> steps, int dy) {
        for (int[] s : steps) {
            // A Manhattan distance of 1 in x and z means exactly one horizontal neighbour, never a
            // diagonal.
            assertEquals(1, Math.abs(s[0] - from[0]) + Math.abs(s[2] - from[2]));
            assertEquals(from[1] + dy, s[1]);
            // Water is searched in the 3x3 columns around each step, from one below the feet to
            // two above them.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) for (int y = -1; y <= 2; y++)
                assertFalse(world.func_147439_a(s[0] + x, s[1] + y, s[2] + z) == WATER);
            from = s;
        }
    }

    @Test public void staircaseDownTurnsAwayFromWaterAndMinesItsFirstStep() {
        world.setBlock(3, 61, 1, WATER);
        mc.field_71439_g.setFeet(0.5, 64, 0.5);
        e.target = new TileEntity();
        // The target at (8, 50, 0) lies 14 levels below the feet at 64, so 13 steps of -1 end at y
        // 51, as route element 12 shows.
        e.target.field_145851_c = 8; e.target.field_145848_d = 50; e.target.field_145849_e = 0;
        assertTrue(e.beginDiggingAtCurrentPosition(mc));
        assertTrue(e.stairStep(mc));
        assertEquals("Spiral staircase", e.excavationMode);
        assertEquals(13, e.excavationRoute.size());
        assertStair(new int[]{0, 64, 0}, e.excavationRoute, -1);
        // The +x spiral would pass beside the water, so the next turn (+z first) is taken.
        assertArrayEquals(new int[]{0, 63, 1}, e.excavationRoute.get(0));
        assertArrayEquals(new int[]{-2, 51, 1}, e.excavationRoute.get(12));
        assertEquals(ExplorerGeometry.supportKey(0, 63, 1), e.miningTarget);
    }

    @Test public void withoutToolsOnlyBlocksDeclaringNoHarvestToolCanBeDug() {
        mc.field_71439_g.field_71075_bZ.field_75098_d = false;
        // With field_75098_d off, a block that declares no harvest tool (field_150325_L, metadata
        // 0) can be dug, but stone cannot.
        assertTrue(DigToolSelector.canHarvest(mc, Blocks.field_150325_L, 0));
        assertFalse(DigToolSelector.canHarvest(mc, STONE, 0));
    }

    @Test public void sealedPitDigsAStairUpwardMiningTheCeilingFirst() {
        // Air at y 50 and 51 forms a two-high pocket sealed in stone. The surface goal is y 64,
        // one above the top stone layer at 63.
        world.setBlock(0, 50, 0, Blocks.field_150350_a); world.setBlock(0, 51, 0, Blocks.field_150350_a);
        mc.field_71439_g.setFeet(0.5, 50, 0.5);
        assertTrue(e.beginDiggingToSurface(mc));
        assertEquals(64, e.target.field_145848_d);
        assertTrue(e.stairStep(mc));
        // Climbing from feet at 50, 8 steps of +1 reach y 58. The first block to mine is (0, 52,
        // 0), the stone directly above the pocket.
        assertEquals(8, e.excavationRoute.size());
        assertStair(new int[]{0, 50, 0}, e.excavationRoute, 1);
        assertEquals(ExplorerGeometry.supportKey(0, 52, 0), e.miningTarget);
    }

    @Test public void swimmerHeadsForTheNearestDryShoreAndTurnsToIt() {
        // Water fills x -16..5 from y 60 to 63, so the nearest dry ground is the stone column at x
        // 6, which is stood on at y 64.
        for (int x = -16; x <= 5; x++) for (int z = -16; z <= 16; z++) for (int y = 60; y <= 63; y++) world.setBlock(x, y, z, WATER);
        mc.field_71439_g.setFeet(0.5, 62, 0.5);
        mc.field_71439_g.field_70177_z = 0;
        assertTrue(e.swimToNearestShore(mc));
        assertEquals(1, e.route.size());
        assertArrayEquals(new int[]{6, 64, 0}, e.route.get(0));
        // One renderCamera call turns field_70177_z only part of the way, so the yaw lies strictly
        // between 0 and -90.
        e.renderCamera(mc);
        float yaw = mc.field_71439_g.field_70177_z;
        assertTrue("turning from 0 toward -90 (facing +x)", yaw < 0 && yaw > -90);
    }
}
