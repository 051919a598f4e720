/*
 * Tests walking-route planning end to end through Explorer.plan and the plan helper. The helper
 * places the player, sets a target and, if the first search slice was cut short, finishes the
 * GroundPathfinder.Search by hand. Each finished route is checked cell by cell with
 * assertWalkable, which requires safe footing and steps of one block. Two tests work below the
 * planner. One drives a Search with tiny budgets to get a partial path and then resumes it. The
 * other runs OpenExitSearch, first through the navigator's exit recovery and then directly on a
 * sealed pocket.
 */
package com.ralsato.lootgamesolver.explorer.pathfinder;

import static org.junit.Assert.*;

import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

import org.junit.Before;
import org.junit.Test;

public class GroundPathfinderTest {
    private static final Block STONE = Blocks.field_150348_b;
    private Minecraft mc;
    private WorldClient w;
    private Explorer explorer;

    /** A client in a world with a stone floor at y 63 (feet at 64) over x 0..40, z 0..15. */
    @Before
    public void setUp() throws Exception {
        mc = new Minecraft(Files.createTempDirectory("lgs").toFile());
        w = new WorldClient();
        mc.loadWorld(w);
        for (int x = 0; x <= 40; x++) for (int z = 0; z <= 15; z++) w.setBlock(x, 63, z, STONE);
        explorer = new Explorer();
    }

    /**
     * Puts the player at the centre of cell (sx, 64, sz) and aims the explorer at a bare
     * TileEntity at (gx, 64, gz). It returns explorer.route, whose entries are {x, y, z} feet
     * cells; a goal on a raised block therefore ends one higher.
     */
    private List<int[]> plan(int sx, int sz, int gx, int gz) {
        mc.field_71439_g.setFeet(sx + 0.5, 64, sz + 0.5);
        TileEntity target = new TileEntity();
        target.field_145851_c = gx; target.field_145848_d = 64; target.field_145849_e = gz;
        explorer.target = target;
        explorer.plan(mc);
        // A first slice cut short is finished by the planner on a later tick; here in one go.
        if (explorer.walkingSearch != null) {
            // Long.MAX_VALUE is the largest budget advance can get, so the search runs to its end
            // before the planner is asked to take it up.
            explorer.walkingSearch.advance(Long.MAX_VALUE);
            explorer.routePlanner.advanceWalkingSearch(mc, explorer);
        }
        return explorer.route;
    }

    /**
     * Each cell must pass ExplorerTerrain.safe and differ from the previous cell by at most 1 on
     * every axis. Diagonal moves and one-block climbs or drops pass, longer jumps fail, and the
     * start cell itself is not checked.
     */
    private static void assertWalkable(World w, int[] start, List<int[]> path) {
        int[] from = start;
        for (int[] p : path) {
            assertTrue(ExplorerTerrain.safe(w, p[0], p[1], p[2]));
            assertTrue(Math.abs(p[0] - from[0]) <= 1 && Math.abs(p[1] - from[1]) <= 1 && Math.abs(p[2] - from[2]) <= 1);
            from = p;
        }
    }

    @Test
    public void routeGoesAroundWallAndUpStep() {
        // The wall at x 6, z 0..10, three high (y 64..66), leaves a gap only at z 11..15. The
        // STONE layer at y 64 over x 10..15 makes the goal a one-block step up, which is why the
        // route ends at feet height 65.
        for (int z = 0; z <= 10; z++) for (int y = 64; y <= 66; y++) w.setBlock(6, y, z, STONE);
        for (int x = 10; x <= 15; x++) for (int z = 0; z <= 15; z++) w.setBlock(x, 64, z, STONE);
        List<int[]> path = plan(2, 2, 13, 2);
        assertFalse(explorer.walkingPlanFailed);
        assertArrayEquals(new int[]{13, 65, 2}, path.get(path.size() - 1));
        assertWalkable(w, new int[]{2, 64, 2}, path);
        // A route cell at x 6 with z above 10 shows the route went round the wall's open end
        // rather than through it.
        assertTrue(path.stream().anyMatch(p -> p[0] == 6 && p[2] > 10));
    }

    @Test
    public void routeAvoidsLavaAndContactHazards() {
        // The field_150353_l floor patch (x 5..6, z 1..5) and the bush column (x 9, z 0..4) both
        // cross the straight line at z 3. The route must swing out: to z 0 or z 6 past the patch,
        // and to z 5 or beyond past the bushes.
        for (int x = 5; x <= 6; x++) for (int z = 1; z <= 5; z++) w.setBlock(x, 63, z, Blocks.field_150353_l);
        Block bush = new Block(Material.field_151585_k).register("biomesoplenty:berrybush");
        for (int z = 0; z <= 4; z++) w.setBlock(9, 64, z, bush);
        for (int x = 0; x <= 12; x++) w.setBlock(x, 64, 7, STONE);
        List<int[]> path = plan(1, 3, 11, 3);
        assertArrayEquals(new int[]{11, 64, 3}, path.get(path.size() - 1));
        assertWalkable(w, new int[]{1, 64, 3}, path);
        for (int[] p : path) {
            // This checks the block under each step (y 63) and the block at feet height (y 64),
            // the two heights where the hazards were placed.
            assertNotSame(Blocks.field_150353_l, w.func_147439_a(p[0], 63, p[2]));
            assertNotSame(bush, w.func_147439_a(p[0], 64, p[2]));
        }
    }

    @Test
    public void searchCutShortGivesPartialPath() {
        GroundPathfinder.Search search = new GroundPathfinder.Search(explorer.walkingTerrain(w), 1, 64, 1, 38, 1, 64);
        // A budget of 0 still lets each call expand some nodes. After 12 calls the partial path
        // reaches past x 5, yet advance keeps returning false.
        for (int i = 0; i < 12; i++) assertFalse(search.advance(0L));
        List<int[]> partial = search.path();
        assertFalse(search.reachedGoal());
        int[] end = partial.get(partial.size() - 1);
        // The partial path ends on a cell solidCheckpoint accepts, so even a search that was cut
        // short leaves a place to stand and resume from.
        assertTrue(end[0] > 5 && ExplorerTerrain.solidCheckpoint(w, end[0], end[1], end[2]));
        // A large budget lets the same search carry on from where it stopped. The true result
        // marks that it ended, and reachedGoal marks that it ended at the goal.
        assertTrue(search.advance(1_000_000_000L));
        assertTrue(search.reachedGoal());
        // A walled-off goal: the planner follows the path to the nearest checkpoint and resumes later.
        for (int z = 0; z <= 15; z++) for (int y = 64; y <= 66; y++) w.setBlock(30, y, z, STONE);
        List<int[]> best = plan(1, 1, 38, 1);
        // x 29 is the last floor column before the wall at x 30, which makes it the reachable cell
        // nearest the goal at x 38.
        assertEquals(29, best.get(best.size() - 1)[0]);
        assertTrue(explorer.walkingPlanFailed && explorer.walkingSearchNeedsResume);
    }

    @Test
    public void openExitFoundFromEnclosedPocket() {
        // The solid STONE mass (x 0..10, z 0..8, y 64..70) is hollowed into a two-high room at x
        // 2..4, z 2..4, plus a two-high tunnel along z 3 from x 5 to x 10, so the only way out
        // leads east.
        for (int x = 0; x <= 10; x++) for (int z = 0; z <= 8; z++) for (int y = 64; y <= 70; y++) w.setBlock(x, y, z, STONE);
        for (int x = 2; x <= 4; x++) for (int z = 2; z <= 4; z++) for (int y = 64; y <= 65; y++) w.setBlock(x, y, z, Blocks.field_150350_a);
        for (int x = 5; x <= 10; x++) for (int y = 64; y <= 65; y++) w.setBlock(x, y, 3, Blocks.field_150350_a);
        mc.field_71439_g.setFeet(3.5, 64, 3.5);
        // Setting exitRecoveryTicks to 1 enters exit recovery. Every loop step must report that it
        // handled the tick, until both the counter and the open-exit search are spent.
        explorer.exitRecoveryTicks = 1;
        while (explorer.exitRecoveryTicks > 0 || explorer.openExitSearch != null)
            assertTrue(explorer.routeNavigator.handleReturnAndExitRecovery(mc, explorer));
        assertTrue(explorer.followingOpenExit);
        int[] exit = explorer.route.get(explorer.route.size() - 1);
        // x 11 is the first column past the stone mass, so the route ends exactly where the tunnel
        // opens onto the bare floor.
        assertArrayEquals(new int[]{11, 64, 3}, exit);
        // Sealed in, the bounded flood ends with no way out.
        w.setBlock(7, 64, 3, STONE);
        // The search gets its stand test from walkingTerrain, its clear test from
        // ExplorerTerrain.passable and its exit test from func_72937_j, and it starts at the
        // pocket centre (3, 64, 3).
        OpenExitSearch sealed = new OpenExitSearch(new OpenExitSearch.Terrain() {
            public boolean stand(int x, int y, int z) { return explorer.walkingTerrain(w).stand(x, y, z); }
            public boolean clear(int x, int y, int z) { return ExplorerTerrain.passable(w, x, y, z); }
            public boolean exit(int x, int y, int z) { return w.func_72937_j(x, y, z); }
        }, 3, 64, 3);
        // Each call gets 96 as its first limit and a deadline 3 ms after System.nanoTime. The
        // empty loop repeats the call until advance reports that the flood is done.
        while (!sealed.advance(96, System.nanoTime() + 3_000_000L)) { }
        assertTrue(sealed.path().isEmpty());
    }
}
