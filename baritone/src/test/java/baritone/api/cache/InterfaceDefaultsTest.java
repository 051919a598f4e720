/*
 * Exercises default methods of IBlockTypeAccess, IWorldScanner and IPlayerControllerMP by giving
 * each a minimal implementation and checking that the defaults reach it. Every stub records or
 * encodes its inputs, so a default that drops, reorders or replaces an argument shows up as a
 * wrong number or a different returned object.
 */
package baritone.api.cache;

import baritone.api.utils.BetterBlockPos;
import baritone.api.utils.BlockOptionalMetaLookup;
import baritone.api.utils.BlockState;
import baritone.api.utils.IPlayerContext;
import baritone.utils.accessor.IPlayerControllerMP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.WorldSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class InterfaceDefaultsTest {

    @Test
    public void blockTypeAccessReadsThePositionsCoordinates() {
        // Packs the coordinates into the metadata as x*100 + y*10 + z, so position 1,2,3 must
        // arrive as 123; a swapped order such as z,y,x would give 321.
        IBlockTypeAccess access = (x, y, z) -> new BlockState(null, x * 100 + y * 10 + z);
        assertEquals(123, access.getBlock(new BetterBlockPos(1, 2, 3)).getMetadata());
    }

    @Test
    public void worldScannerListFormsDelegateToLookupForms() {
        List<BetterBlockPos> radiusHits = new ArrayList<>();
        List<BetterBlockPos> chunkHits = new ArrayList<>();
        List<String> calls = new ArrayList<>();
        // Only the forms taking a BlockOptionalMetaLookup are implemented, and the calls below
        // pass a List of Block, so they go through the interface's default overloads. Those
        // defaults must return these very lists and forward max, yLevelThreshold and
        // maxSearchRadius unchanged.
        IWorldScanner scanner = new IWorldScanner() {
            public List<BetterBlockPos> scanChunkRadius(IPlayerContext ctx, BlockOptionalMetaLookup filter, int max, int yLevelThreshold, int maxSearchRadius) {
                calls.add("radius " + max + " " + yLevelThreshold + " " + maxSearchRadius);
                return radiusHits;
            }

            public List<BetterBlockPos> scanChunk(IPlayerContext ctx, BlockOptionalMetaLookup filter, ChunkCoordIntPair pos, int max, int yLevelThreshold) {
                calls.add("chunk " + max + " " + yLevelThreshold);
                return chunkHits;
            }

            public int repack(IPlayerContext ctx) {
                return 0;
            }

            public int repack(IPlayerContext ctx, int range) {
                return 0;
            }
        };
        List<Block> none = Collections.emptyList();
        assertSame(radiusHits, scanner.scanChunkRadius(null, none, 5, 6, 7));
        assertSame(chunkHits, scanner.scanChunk(null, none, null, 8, 9));
        // The recorded strings check the forwarded numbers and that each default calls its own
        // counterpart exactly once, the radius form first.
        assertEquals(List.of("radius 5 6 7", "chunk 8 9"), calls);
    }

    @Test
    public void controllerCurrentBlockIsANewPositionEachCall() {
        IPlayerControllerMP controller = new IPlayerControllerMP() {
            public void setIsHittingBlock(boolean isHittingBlock) {}
            public boolean isHittingBlock() { return true; }
            public int getCurrentBlockX() { return 4; }
            public int getCurrentBlockY() { return -5; }
            public int getCurrentBlockZ() { return 6; }
            public WorldSettings.GameType getCurrentGameType() { return null; }
            public void callSyncCurrentPlayItem() {}
            public void setDestroyDelay(int destroyDelay) {}
        };
        // getCurrentBlock is not implemented here, so the default builds it from the three
        // coordinate getters; the negative Y comes through as given.
        BetterBlockPos pos = controller.getCurrentBlock();
        assertEquals(List.of(4, -5, 6), List.of(pos.getX(), pos.getY(), pos.getZ()));
        // Each call yields a distinct object, so positions from two calls can only be compared by
        // value.
        assertNotSame(pos, controller.getCurrentBlock());
    }
}
