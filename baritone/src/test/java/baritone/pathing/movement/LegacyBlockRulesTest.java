/*
 * Checks the static predicates of LegacyBlockRules against chosen blocks and metadata values, each
 * assertion fixing one accepted or rejected case. Blocks are built directly as BlockState values,
 * so no world is involved.
 */
package baritone.pathing.movement;

import baritone.api.utils.BlockState;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.init.Blocks;

import static baritone.pathing.movement.LegacyBlockRules.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LegacyBlockRulesTest {
    /**
     * A Block subclass defined only here, with material field_151595_p, so the hazard check sees a
     * class no other code declares.
     */
    static class QuicksandBlock extends Block {
        QuicksandBlock() {
            super(Material.field_151595_p);
        }
    }

    private static BlockState s(Block block, int meta) {
        return new BlockState(block, meta);
    }

    @Test
    public void liquidsAndFlow() {
        // isWater holds for field_150358_i at metadata 3 but not for field_150353_l.
        assertTrue(isWater(s(Blocks.field_150358_i, 3)));
        assertFalse(isWater(s(Blocks.field_150353_l, 0)));
        // possiblyFlowing is false for field_150355_j at metadata 0 and for field_150348_b at
        // metadata 2, so nonzero metadata alone does not make a block count as flowing.
        assertFalse(possiblyFlowing(s(Blocks.field_150355_j, 0)));
        assertTrue(possiblyFlowing(s(Blocks.field_150358_i, 3)));
        assertTrue(possiblyFlowing(s(Blocks.field_150353_l, 2)));
        assertFalse(possiblyFlowing(s(Blocks.field_150348_b, 2)));
    }

    @Test
    public void hazardsByKindNameAndMetadata() {
        assertFalse(isTerrainHazard(s(Blocks.field_150350_a, 0)));
        assertFalse(isTerrainHazard(s(Blocks.field_150348_b, 0)));
        assertTrue(isTerrainHazard(s(Blocks.field_150434_aF, 0)));
        assertTrue(isTerrainHazard(s(Blocks.field_150480_ab, 0)));
        assertTrue(isTerrainHazard(s(new QuicksandBlock(), 0)));
        // A plain Block with no subclass of its own, registered as somemod:BerryBush, is still
        // reported as a hazard.
        assertTrue(isTerrainHazard(s(new Block(Material.field_151585_k).register("somemod:BerryBush"), 0)));
        // metadataHazard answers from a class name and a metadata value: TRUE or FALSE for a known
        // name, here BlockMud at 1 and 2, and null for a name it does not know, even one like
        // BlockMudSub that only starts with a known name.
        assertEquals(Boolean.TRUE, metadataHazard("biomesoplenty.common.blocks.BlockMud", 1));
        assertEquals(Boolean.FALSE, metadataHazard("biomesoplenty.common.blocks.BlockMud", 2));
        assertEquals(Boolean.TRUE, metadataHazard("biomesoplenty.common.blocks.BlockBOPPlant", 12));
        assertNull(metadataHazard("biomesoplenty.common.blocks.BlockMudSub", 0));
    }

    @Test
    public void avoidWalkingIntoCoversHazardsLiquidsAndTraps() {
        // avoidWalkingInto also accepts field_150355_j, field_150321_G and field_150384_bq, while
        // field_150348_b passes.
        assertTrue(avoidWalkingInto(s(Blocks.field_150434_aF, 0)));
        assertTrue(avoidWalkingInto(s(Blocks.field_150355_j, 0)));
        assertTrue(avoidWalkingInto(s(Blocks.field_150321_G, 0)));
        assertTrue(avoidWalkingInto(s(Blocks.field_150384_bq, 0)));
        assertFalse(avoidWalkingInto(s(Blocks.field_150348_b, 0)));
    }

    @Test
    public void bottomSlabs() {
        assertTrue(isBottomSlab(s(Blocks.field_150333_U, 0)));
        // The same block at metadata 8 is not a bottom slab, and field_150334_T is not one even at
        // metadata 0.
        assertFalse(isBottomSlab(s(Blocks.field_150333_U, 8)));
        assertFalse(isBottomSlab(s(Blocks.field_150334_T, 0)));
        assertFalse(isBottomSlab(s(Blocks.field_150348_b, 0)));
    }
}
