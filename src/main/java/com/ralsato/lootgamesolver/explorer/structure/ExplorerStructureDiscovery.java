/*
 * Finds the nearest unsolved LootGames board for the explorer, and works out where a board's
 * position and label should be shown. find makes two passes that share best and bestDistance. It
 * checks saved positions first, then the loaded tile list, so a loaded tile replaces a saved
 * candidate only when it is strictly closer. Any position listed in either store, under the same
 * world name and field_76574_g key, is skipped in both passes.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.chunk.Chunk;

public final class ExplorerStructureDiscovery {
    private ExplorerStructureDiscovery() {}

    /**
     * Returns null when either client field is null or nothing qualifies. A winner from the saved
     * list is a coordinate-only TileEntity and is not attached to the world.
     */
    public static TileEntity find(Minecraft mc, SavedStructureFinder savedFinder,
                                  SolvedStructureStore solvedStore, SolvedStructureStore unavailableStore, String world) {
        if (mc.field_71441_e == null || mc.field_71439_g == null) return null;
        TileEntity best = null; double bestDistance = Double.MAX_VALUE;
        // A saved position is checked against the world only when its chunk is loaded; otherwise
        // its coordinates are used as they are.
        if (savedFinder != null) { for (int[] trusted : savedFinder.positions()) {
            if (solvedStore.contains(world, mc.field_71441_e.field_73011_w.field_76574_g, trusted[0], trusted[1], trusted[2])
                    || unavailableStore.contains(world, mc.field_71441_e.field_73011_w.field_76574_g, trusted[0], trusted[1], trusted[2])) continue;
            // Adding .5 measures to the block's middle rather than its corner.
            double distance = mc.field_71439_g.func_70092_e(trusted[0] + .5, trusted[1] + .5, trusted[2] + .5);
            if (distance < bestDistance) {
                // The >> 4 shift turns block coordinates into chunk coordinates and floors
                // negatives, e.g. x = 37 gives 2 and x = -1 gives -1.
                Chunk chunk = mc.field_71441_e.func_72863_F().func_73154_d(trusted[0] >> 4, trusted[2] >> 4);
                // A loaded chunk must still hold a live LootGames tile; unloaded positions are trusted as saved
                if (chunk != null && !chunk.func_76621_g()) {
                    TileEntity tile = mc.field_71441_e.func_147438_o(trusted[0], trusted[1], trusted[2]);
                    if (tile == null || tile.func_145837_r() || !isLootGamesTile(tile.getClass().getName())) continue;
                }
                // The winner is a new, bare TileEntity holding only the three coordinates, so
                // callers must not treat it as a live tile.
                bestDistance = distance; best = new TileEntity(); best.field_145851_c = trusted[0]; best.field_145848_d = trusted[1]; best.field_145849_e = trusted[2];
            }
        } }
        // Each loaded tile must be a known LootGames class, not flagged by func_145837_r, and in
        // neither store.
        for (Object object : mc.field_71441_e.field_147482_g) {
            if (!(object instanceof TileEntity)) continue;
            TileEntity tile = (TileEntity) object;
            if (tile.func_145837_r() || !isLootGamesTile(tile.getClass().getName())
                    || solvedStore.contains(world, mc.field_71441_e.field_73011_w.field_76574_g, tile.field_145851_c, tile.field_145848_d, tile.field_145849_e)
                    || unavailableStore.contains(world, mc.field_71441_e.field_73011_w.field_76574_g, tile.field_145851_c, tile.field_145848_d, tile.field_145849_e)) continue;
            try {
                // A PuzzleMasterTile serves as its own game object; the other classes must expose
                // getGame. A tile is skipped when that lookup fails or returns null.
                boolean closed = tile.getClass().getName().equals("ru.timeconqueror.lootgames.common.block.tile.PuzzleMasterTile");
                Object game = closed ? tile : tile.getClass().getMethod("getGame").invoke(tile);
                if (game == null) continue;
                double distance = mc.field_71439_g.func_70092_e(tile.field_145851_c + .5, tile.field_145848_d + .5, tile.field_145849_e + .5);
                // The strict less-than keeps the earlier candidate on ties, so a saved position
                // wins an exact tie with a loaded tile.
                if (distance < bestDistance) { bestDistance = distance; best = tile; }
            } catch (ReflectiveOperationException ignored) {}
        }
        return best;
    }
    /**
     * Exact class-name match against four names; a null name yields false because equals is called
     * on the literal.
     */
    public static boolean isLootGamesTile(String name) { return "ru.timeconqueror.lootgames.common.block.tile.PuzzleMasterTile".equals(name)
            || "ru.timeconqueror.lootgames.common.block.tile.GOLMasterTile".equals(name) || "ru.timeconqueror.lootgames.common.block.tile.MSMasterTile".equals(name)
            || "ru.timeconqueror.lootgames.common.block.tile.SudokuTile".equals(name); }
    /**
     * Returns null only for a missing or short array. Whenever the world check, the tile check or
     * the reflection fails, it falls back to a copy of master, so callers always get an array they
     * may change. Otherwise it returns the game's center from gameCenter.
     */
    public static int[] displayedPosition(Minecraft mc, int[] master) { if (master == null || master.length < 3) return null; if (mc == null || mc.field_71441_e == null || !mc.field_71441_e.func_72899_e(master[0], master[1], master[2])) return master.clone(); TileEntity tile = mc.field_71441_e.func_147438_o(master[0], master[1], master[2]); if (tile == null || tile.func_145837_r() || !isLootGamesTile(tile.getClass().getName())) return master.clone(); try { Object game = tile.getClass().getMethod("getGame").invoke(tile); int[] center = gameCenter(game); return center == null ? master.clone() : center; } catch (ReflectiveOperationException | RuntimeException ignored) { return master.clone(); } }
    /**
     * Reads the center through reflection only while getCurrentBoardSize is a positive Number. Any
     * reflective or runtime failure yields null, including a null point or non-numeric
     * coordinates.
     */
    public static int[] gameCenter(Object game) { if (game == null) return null; try { Object board = game.getClass().getMethod("getCurrentBoardSize").invoke(game); if (!(board instanceof Number) || ((Number) board).intValue() <= 0) return null; Object point = game.getClass().getMethod("getGameCenter").invoke(game); Object x = point.getClass().getMethod("getX").invoke(point); Object y = point.getClass().getMethod("getY").invoke(point); Object z = point.getClass().getMethod("getZ").invoke(point); return new int[] { ((Number) x).intValue(), ((Number) y).intValue(), ((Number) z).intValue() }; } catch (ReflectiveOperationException | RuntimeException ignored) { return null; } }
    /**
     * Defaults to three above the target. When func_72899_e passes, it scans down from the
     * func_72976_f value, capped at 254, to the target's own y. The first block that passes
     * func_149721_r and is not of the two excluded materials sets the label three above it: a
     * target at y 40 with such a block at y 52 gives 55.
     */
    public static double labelHeight(Minecraft mc, TileEntity target) { double labelY = target.field_145848_d + 3.0; if (mc.field_71441_e.func_72899_e(target.field_145851_c, target.field_145848_d, target.field_145849_e)) { int top = Math.min(254, mc.field_71441_e.func_72976_f(target.field_145851_c, target.field_145849_e)); for (int y = top; y >= target.field_145848_d; y--) { Block block = mc.field_71441_e.func_147439_a(target.field_145851_c, y, target.field_145849_e); if (block.func_149721_r() && block.func_149688_o() != Material.field_151584_j && block.func_149688_o() != Material.field_151575_d) { labelY = y + 3.0; break; } } } return labelY; }
}
