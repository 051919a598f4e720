/*
 * Tests LegacyMovementRules in two layers: state-only checks, which answer YES, NO or MAYBE from a
 * BlockState and the settings, and position checks, which settle a MAYBE by looking at blocks
 * around a spot in a small World read through BlockStateInterface. Each scenario uses its own y
 * level so blocks placed for one case are not neighbours of another. Settings toggles change
 * answers in both layers and are put back after every test.
 */
package baritone.pathing.movement;

import baritone.Baritone;
import baritone.api.Settings;
import baritone.api.utils.BlockState;
import baritone.utils.BlockStateInterface;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;

import static baritone.pathing.movement.LegacyMovementRules.*;
import static baritone.pathing.precompute.Ternary.MAYBE;
import static baritone.pathing.precompute.Ternary.NO;
import static baritone.pathing.precompute.Ternary.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class LegacyMovementRulesTest {
    private final Settings settings = Baritone.settings();
    /**
     * JUnit builds a new instance for each test method, so this World and the blocks placed in it
     * never carry over between tests.
     */
    private final World world = new World();
    private final BlockStateInterface bsi = new BlockStateInterface(world);

    /**
     * Puts back each setting a test changes, since the settings come from Baritone.settings()
     * rather than from this test instance.
     */
    @After
    public void restoreSettings() {
        settings.blocksToAvoid.value.clear();
        settings.assumeWalkOnWater.value = false;
        settings.assumeWalkOnLava.value = false;
        settings.allowVines.value = false;
        settings.allowWalkOnBottomSlab.value = false;
    }

    private static BlockState s(Block block, int meta) {
        return new BlockState(block, meta);
    }

    /**
     * Places the block, then reads its state back through bsi so the check gets what the world
     * holds; neighbours placed earlier at that level still affect the answer.
     */
    private boolean through(int y, Block block, int meta) {
        world.setBlock(0, y, 0, block, meta);
        return canWalkThroughPosition(bsi, 0, y, 0, bsi.get0(0, y, 0));
    }

    private boolean on(int y, Block block, int meta) {
        world.setBlock(0, y, 0, block, meta);
        return canWalkOnPosition(bsi, 0, y, 0, bsi.get0(0, y, 0));
    }

    @Test
    public void walkThroughFromStateAlone() {
        assertEquals(YES, canWalkThroughBlockState(s(Blocks.field_150350_a, 0)));
        assertEquals(NO, canWalkThroughBlockState(s(Blocks.field_150392_bi, 0)));
        assertEquals(NO, canWalkThroughBlockState(s(Blocks.field_150434_aF, 0)));
        assertEquals(NO, canWalkThroughBlockState(s(Blocks.field_150353_l, 0)));
        // MAYBE marks blocks whose answer depends on the surroundings, like field_150355_j here,
        // while field_150358_i at metadata 2 is already NO.
        assertEquals(MAYBE, canWalkThroughBlockState(s(Blocks.field_150355_j, 0)));
        assertEquals(NO, canWalkThroughBlockState(s(Blocks.field_150358_i, 2)));
        assertEquals(NO, canWalkThroughBlockState(s(Blocks.field_150333_U, 0)));
        assertEquals(YES, canWalkThroughBlockState(s(Blocks.field_150466_ao, 0)));
        assertEquals(NO, canWalkThroughBlockState(s(Blocks.field_150454_av, 0)));
        assertEquals(YES, canWalkThroughBlockState(s(Blocks.field_150396_be, 0)));
        assertEquals(MAYBE, canWalkThroughBlockState(s(Blocks.field_150348_b, 0)));
        // Adding a block to blocksToAvoid turns its MAYBE into NO.
        settings.blocksToAvoid.value.add(Blocks.field_150348_b);
        assertEquals(NO, canWalkThroughBlockState(s(Blocks.field_150348_b, 0)));
    }

    @Test
    public void walkThroughAtPosition() {
        // Alone, field_150355_j at 64 can be walked through; the same block above it, or
        // field_150358_i at metadata 1 beside it, makes the answer false.
        assertTrue(through(64, Blocks.field_150355_j, 0));
        world.setBlock(0, 65, 0, Blocks.field_150355_j);
        assertFalse(through(64, Blocks.field_150355_j, 0));
        world.setBlock(0, 65, 0, Blocks.field_150350_a);
        world.setBlock(1, 64, 0, Blocks.field_150358_i, 1);
        assertFalse(through(64, Blocks.field_150355_j, 0));
        // With assumeWalkOnWater on, field_150355_j is refused even with nothing around it.
        settings.assumeWalkOnWater.value = true;
        assertFalse(through(10, Blocks.field_150355_j, 0));
        // field_150348_b at 19 lies under the block at 20: field_150431_aC at metadata 0 passes
        // there but not at metadata 5, and it fails at 30 where nothing is beneath it.
        world.setBlock(0, 19, 0, Blocks.field_150348_b);
        assertTrue(through(20, Blocks.field_150431_aC, 0));
        assertFalse(through(20, Blocks.field_150431_aC, 5));
        assertFalse(through(30, Blocks.field_150431_aC, 0));
        // The position check can still refuse a block the state-only check called YES, as
        // field_150466_ao at 40 shows.
        assertFalse(through(40, Blocks.field_150466_ao, 0));
    }

    @Test
    public void fullyPassable() {
        assertEquals(YES, fullyPassableBlockState(s(Blocks.field_150350_a, 0)));
        assertEquals(NO, fullyPassableBlockState(s(Blocks.field_150355_j, 0)));
        // field_150466_ao, passable at metadata 0 above, is not fully passable at metadata 4, and
        // field_150468_ap is not either.
        assertEquals(NO, fullyPassableBlockState(s(Blocks.field_150466_ao, 4)));
        assertEquals(NO, fullyPassableBlockState(s(Blocks.field_150468_ap, 0)));
        assertEquals(MAYBE, fullyPassableBlockState(s(Blocks.field_150329_H, 0)));
        world.setBlock(0, 64, 0, Blocks.field_150329_H);
        // The MAYBE for field_150329_H resolves to true at 64, where nothing surrounds it.
        assertTrue(fullyPassablePosition(bsi, 0, 64, 0, bsi.get0(0, 64, 0)));
        // Here the state is passed in directly instead of being read from bsi, and field_150348_b
        // makes the answer false.
        assertFalse(fullyPassablePosition(bsi, 0, 65, 0, s(Blocks.field_150348_b, 0)));
    }

    @Test
    public void walkOnFromStateAlone() {
        assertEquals(NO, canWalkOnBlockState(s(Blocks.field_150434_aF, 0)));
        assertEquals(MAYBE, canWalkOnBlockState(s(Blocks.field_150355_j, 0)));
        assertEquals(NO, canWalkOnBlockState(s(Blocks.field_150353_l, 0)));
        assertEquals(YES, canWalkOnBlockState(s(Blocks.field_150359_w, 0)));
        assertEquals(YES, canWalkOnBlockState(s(Blocks.field_150446_ar, 0)));
        assertEquals(MAYBE, canWalkOnBlockState(s(Blocks.field_150395_bd, 0)));
        assertEquals(NO, canWalkOnBlockState(s(Blocks.field_150333_U, 0)));
        // The same slab block is NO at metadata 0 but YES at 8; field_150431_aC is MAYBE at
        // metadata 5 and NO at 3.
        assertEquals(YES, canWalkOnBlockState(s(Blocks.field_150333_U, 8)));
        assertEquals(MAYBE, canWalkOnBlockState(s(Blocks.field_150431_aC, 5)));
        assertEquals(NO, canWalkOnBlockState(s(Blocks.field_150431_aC, 3)));
        settings.assumeWalkOnLava.value = true;
        settings.allowVines.value = true;
        settings.allowWalkOnBottomSlab.value = true;
        // With the three settings on, field_150353_l rises from NO to MAYBE, and field_150395_bd
        // and the metadata 0 slab rise to YES.
        assertEquals(MAYBE, canWalkOnBlockState(s(Blocks.field_150353_l, 0)));
        assertEquals(YES, canWalkOnBlockState(s(Blocks.field_150395_bd, 0)));
        assertEquals(YES, canWalkOnBlockState(s(Blocks.field_150333_U, 0)));
    }

    @Test
    public void walkOnAtPosition() {
        // field_150348_b at 9 supports the blocks placed at 10; at 20 the same blocks have nothing
        // beneath and are refused.
        world.setBlock(0, 9, 0, Blocks.field_150348_b);
        assertTrue(on(10, Blocks.field_150431_aC, 5));
        assertFalse(on(20, Blocks.field_150431_aC, 5));
        assertTrue(on(10, Blocks.field_150362_t, 0));
        assertFalse(on(20, Blocks.field_150362_t, 0));
        assertTrue(on(30, Blocks.field_150348_b, 0));
        assertFalse(on(30, Blocks.field_150353_l, 0));
        // field_150355_j at 40 is refused alone but accepted once the same block sits above it at
        // 41.
        assertFalse(on(40, Blocks.field_150355_j, 0));
        world.setBlock(0, 41, 0, Blocks.field_150355_j);
        assertTrue(on(40, Blocks.field_150355_j, 0));
        // With field_150404_cg above and field_150358_i at metadata 1 beside it, field_150355_j at
        // 50 is accepted.
        world.setBlock(0, 51, 0, Blocks.field_150404_cg);
        world.setBlock(1, 50, 0, Blocks.field_150358_i, 1);
        assertTrue(on(50, Blocks.field_150355_j, 0));
        // With both assume settings on, field_150355_j and field_150353_l are accepted without
        // support, but field_150356_k at metadata 2 beside the field_150353_l at 70 makes it
        // refused again.
        settings.assumeWalkOnWater.value = true;
        settings.assumeWalkOnLava.value = true;
        assertTrue(on(60, Blocks.field_150355_j, 0));
        assertTrue(on(70, Blocks.field_150353_l, 0));
        world.setBlock(1, 70, 0, Blocks.field_150356_k, 2);
        assertFalse(on(70, Blocks.field_150353_l, 0));
    }
}
