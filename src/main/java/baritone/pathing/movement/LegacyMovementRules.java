/*
 * Decides whether a block can be walked through, passed fully or stood on. It works in two stages:
 * the *BlockState methods look only at the state and answer YES, NO or MAYBE, and the *Position
 * methods settle a MAYBE by reading nearby blocks through BlockStateInterface. canWalkOn joins the
 * two stages, and the position checks call it on the block below, so one query can walk down
 * several blocks. Settings are read from Baritone.settings() on every call, so changes take effect
 * on the next query.
 */
package baritone.pathing.movement;

import baritone.Baritone;
import baritone.api.utils.BlockState;
import baritone.pathing.precompute.Ternary;
import baritone.utils.BlockStateInterface;

import net.minecraft.block.Block;
import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockFenceGate;
import net.minecraft.block.BlockLilyPad;
import net.minecraft.block.BlockSlab;
import net.minecraft.block.BlockStairs;
import net.minecraft.block.BlockTrapDoor;
import net.minecraft.block.material.Material;
import net.minecraft.init.Blocks;

public final class LegacyMovementRules {
    private LegacyMovementRules() {}

    /**
     * Order matters here: Blocks.field_150350_a is accepted first, and hazards are rejected before
     * any door or gate is allowed.
     */
    public static Ternary canWalkThroughBlockState(BlockState state) {
        Block block = state.getBlock();
        if (block == Blocks.field_150350_a) {
            return Ternary.YES;
        }
        if (block instanceof BlockLilyPad) {
            return Ternary.NO;
        }
        if (LegacyBlockRules.isTerrainHazard(state)) {
            return Ternary.NO;
        }
        // Water is exempt so that still water with metadata 0 falls through to MAYBE and is judged
        // by canWalkThroughPosition.
        if (LegacyBlockRules.avoidWalkingInto(state) && !LegacyBlockRules.isWater(state)) {
            return Ternary.NO;
        }
        if (Baritone.settings().blocksToAvoid.value.contains(block) || block instanceof BlockSlab || block instanceof BlockTrapDoor
                || block == Blocks.field_150375_by || block == Blocks.field_150465_bP || block == Blocks.field_150383_bp) {
            return Ternary.NO;
        }
        if (block instanceof BlockDoor) {
            // Every BlockDoor is passable except Blocks.field_150454_av.
            return block == Blocks.field_150454_av ? Ternary.NO : Ternary.YES;
        }
        if (block instanceof BlockFenceGate) {
            return Ternary.YES;
        }
        // Only water with metadata 0 gets past this line, and it is returned as MAYBE.
        if (LegacyBlockRules.isWater(state) && state.getMetadata() != 0) {
            return Ternary.NO;
        }
        return Ternary.MAYBE;
    }

    public static boolean canWalkThroughPosition(BlockStateInterface bsi, int x, int y, int z, BlockState state) {
        Block block = state.getBlock();
        // These two blocks are passable only if the block below can be stood on.
        // Blocks.field_150431_aC with metadata 4 or more is rejected before that check, while
        // metadata 2 goes on to test the block below.
        if (block == Blocks.field_150404_cg || block == Blocks.field_150431_aC) {
            if (block == Blocks.field_150431_aC && state.getMetadata() > 3) {
                return false;
            }
            return canWalkOn(bsi, x, y - 1, z, bsi.get0(x, y - 1, z));
        }
        if (LegacyBlockRules.isWater(state)) {
            // Water is refused if it or any horizontal neighbour may be flowing, or if
            // assumeWalkOnWater is set. Otherwise it is passable only when the block above has no
            // func_76224_d() material.
            if (isFlowing(bsi, x, y, z, state) || Baritone.settings().assumeWalkOnWater.value) {
                return false;
            }
            BlockState above = bsi.get0(x, y + 1, z);
            return !above.getBlock().func_149688_o().func_76224_d();
        }
        return block.func_149655_b(bsi.access, x, y, z);
    }

    /**
     * This is stricter than canWalkThroughBlockState: doors, gates and trapdoors are always NO,
     * and liquids get no water exemption.
     */
    public static Ternary fullyPassableBlockState(BlockState state) {
        Block block = state.getBlock();
        if (block == Blocks.field_150350_a) {
            return Ternary.YES;
        }
        if (LegacyBlockRules.avoidWalkingInto(state) || block == Blocks.field_150473_bD || block == Blocks.field_150395_bd
                || block == Blocks.field_150468_ap || block == Blocks.field_150375_by || block == Blocks.field_150431_aC
                || block == Blocks.field_150465_bP || block instanceof BlockDoor || block instanceof BlockFenceGate
                || block instanceof BlockTrapDoor) {
            return Ternary.NO;
        }
        return Ternary.MAYBE;
    }

    public static boolean fullyPassablePosition(BlockStateInterface bsi, int x, int y, int z, BlockState state) {
        // Unlike canWalkThroughPosition, there are no special cases here; the answer comes only
        // from the block's func_149655_b.
        return state.getBlock().func_149655_b(bsi.access, x, y, z);
    }

    public static Ternary canWalkOnBlockState(BlockState state) {
        Block block = state.getBlock();
        // The hazard test runs before the water test, so a water block flagged by name is still
        // NO.
        if (LegacyBlockRules.isTerrainHazard(state)) {
            return Ternary.NO;
        }
        if (LegacyBlockRules.isWater(state)) {
            return Ternary.MAYBE;
        }
        if (block.func_149688_o() == Material.field_151587_i) {
            return Baritone.settings().assumeWalkOnLava.value ? Ternary.MAYBE : Ternary.NO;
        }
        if (block == Blocks.field_150433_aE || block.func_149688_o() == Material.field_151588_w || block == Blocks.field_150432_aD
                || block == Blocks.field_150403_cj || block == Blocks.field_150392_bi || block instanceof BlockLilyPad
                || block == Blocks.field_150468_ap
                || (block == Blocks.field_150395_bd && Baritone.settings().allowVines.value)
                || block == Blocks.field_150458_ak || block == Blocks.field_150425_aM || block == Blocks.field_150486_ae
                || block == Blocks.field_150447_bR || block == Blocks.field_150477_bB || block == Blocks.field_150359_w
                || block == Blocks.field_150399_cn || block instanceof BlockStairs) {
            return Ternary.YES;
        }
        if (block instanceof BlockSlab) {
            // A bottom slab is NO unless allowWalkOnBottomSlab is set, and every other slab is
            // YES.
            return LegacyBlockRules.isBottomSlab(state) && !Baritone.settings().allowWalkOnBottomSlab.value
                    ? Ternary.NO : Ternary.YES;
        }
        if (block == Blocks.field_150431_aC) {
            // Metadata 4 or more gives MAYBE, which canWalkOnPosition then checks against the
            // block below; lower metadata gives NO.
            return state.getMetadata() > 3 ? Ternary.MAYBE : Ternary.NO;
        }
        return Ternary.MAYBE;
    }

    public static boolean canWalkOnPosition(BlockStateInterface bsi, int x, int y, int z, BlockState state) {
        if (state.getBlock() == Blocks.field_150431_aC) {
            return state.getMetadata() > 3 && canWalkOn(bsi, x, y - 1, z, bsi.get0(x, y - 1, z));
        }
        if (state.getBlock().func_149688_o() == Material.field_151584_j) {
            // Needs a full top collision box and support from the block below, checked
            // recursively.
            return bsi.hasFullTopCollision(x, y, z, state) && canWalkOn(bsi, x, y - 1, z, bsi.get0(x, y - 1, z));
        }
        if (state.getBlock().func_149688_o() == Material.field_151588_w || state.getBlock() == Blocks.field_150432_aD
                || state.getBlock() == Blocks.field_150403_cj) {
            return true;
        }
        if (LegacyBlockRules.isWater(state)) {
            BlockState above = bsi.get0(x, y + 1, z);
            if (above.getBlock() == Blocks.field_150404_cg) {
                return true;
            }
            if (!isFlowing(bsi, x, y, z, state) && !(LegacyBlockRules.isWater(above) && LegacyBlockRules.possiblyFlowing(above))) {
                // The result is true when exactly one of these holds: water above, or
                // assumeWalkOnWater. Water above with the setting off gives true; both true gives
                // false.
                return LegacyBlockRules.isWater(above) ^ Baritone.settings().assumeWalkOnWater.value;
            }
            return false;
        }
        if (state.getBlock().func_149688_o() == Material.field_151587_i) {
            return Baritone.settings().assumeWalkOnLava.value && !isFlowing(bsi, x, y, z, state);
        }
        // Any other block must be a normal cube at this position.
        return state.getBlock().isNormalCube(bsi.access, x, y, z);
    }

    private static boolean canWalkOn(BlockStateInterface bsi, int x, int y, int z, BlockState state) {
        Ternary result = canWalkOnBlockState(state);
        // YES short-circuits without reading the world, NO is false, and only MAYBE costs a
        // position check.
        return result == Ternary.YES || result == Ternary.MAYBE && canWalkOnPosition(bsi, x, y, z, state);
    }

    // True if the block itself or any horizontal neighbour may be flowing liquid
    private static boolean isFlowing(BlockStateInterface bsi, int x, int y, int z, BlockState state) {
        return LegacyBlockRules.possiblyFlowing(state) || LegacyBlockRules.possiblyFlowing(bsi.get0(x + 1, y, z))
                || LegacyBlockRules.possiblyFlowing(bsi.get0(x - 1, y, z)) || LegacyBlockRules.possiblyFlowing(bsi.get0(x, y, z + 1))
                || LegacyBlockRules.possiblyFlowing(bsi.get0(x, y, z - 1));
    }
}
