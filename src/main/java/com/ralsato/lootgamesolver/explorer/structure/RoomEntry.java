/*
 * Plans a walk from outside a dungeon room to an opening that leads in toward the target.
 * startSearch measures the room around the player, collects candidate openings, ranks them, and
 * passes the first to startNextSearch. startNextSearch starts a ground path search toward that
 * candidate and switches the Explorer into walking mode. The candidate list, the index and the
 * active entry all live on the Explorer, and reset clears them together with the planning,
 * crossing and resume flags.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.pathfinder.GroundPathfinder;

import net.minecraft.client.Minecraft;

public final class RoomEntry {
    public void reset(Explorer explorer) {
        explorer.roomEntryCandidates = null;
        explorer.roomEntryCandidateIndex = 0;
        explorer.activeRoomEntry = null;
        explorer.roomEntryPlanning = false;
        explorer.roomEntryCrossing = false;
        explorer.roomEntrySearchNeedsResume = false;
    }

    /**
     * Gives up unless the target lies strictly inside the bounds of the room measured from the
     * player's floored position and the player is not already inside a dungeon room.
     */
    public boolean startSearch(Minecraft mc, Explorer explorer) {
        if (mc.field_71439_g == null || mc.field_71441_e == null || explorer.target == null || explorer.knownStructure == null) return false;
        int px = (int)Math.floor(mc.field_71439_g.field_70165_t);
        int py = (int)Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int pz = (int)Math.floor(mc.field_71439_g.field_70161_v);
        int[] room = explorer.roomGeometry.dungeonRoomBounds(mc.field_71441_e, px, py, pz, explorer.ticks);
        if (room == null || explorer.target.field_145851_c <= room[0] || explorer.target.field_145851_c >= room[1] || explorer.target.field_145849_e <= room[2] || explorer.target.field_145849_e >= room[3] || explorer.inDungeonRoom(mc)) return false;
        explorer.roomEntryCandidates = explorer.roomGeometry.findRoomExitCandidates(mc, room, (world, x, y, z) -> RoomExit.clearableExitColumn(world, explorer, x, y, z));
        // Candidates whose arrays hold ten or more values are dropped before ranking.
        explorer.roomEntryCandidates.removeIf(candidate -> candidate.length >= 10);
        explorer.roomEntryCandidateIndex = 0;
        final double sx = mc.field_71439_g.field_70165_t;
        final double sz = mc.field_71439_g.field_70161_v;
        final int tx = explorer.target.field_145851_c;
        final int tz = explorer.target.field_145849_e;
        // Scores each candidate as the distance from the player to its cell at indices 3 and 5,
        // offset by half a block to the cell centre, plus the distance from its cell at indices 0
        // and 2 to the target. A cell about 3 blocks from the player and 4 from the target scores
        // about 7, and the lowest score comes first.
        explorer.roomEntryCandidates.sort((a, b) -> Double.compare(Math.hypot(a[3] + .5D - sx, a[5] + .5D - sz) + Math.hypot(a[0] - tx, a[2] - tz),
                Math.hypot(b[3] + .5D - sx, b[5] + .5D - sz) + Math.hypot(b[0] - tx, b[2] - tz)));
        if (startNextSearch(mc, explorer)) return true;
        // With no usable candidate the list is cleared, so later calls to startNextSearch return
        // false.
        explorer.roomEntryCandidates = null;
        return false;
    }

    public boolean startNextSearch(Minecraft mc, Explorer explorer) {
        // The index is read but never advanced here, so trying the next candidate means
        // incrementing roomEntryCandidateIndex before calling again. A null or exhausted list
        // returns false.
        if (explorer.roomEntryCandidates == null || explorer.roomEntryCandidateIndex >= explorer.roomEntryCandidates.size()) return false;
        explorer.activeRoomEntry = explorer.roomEntryCandidates.get(explorer.roomEntryCandidateIndex);
        // The search runs from the player's floored feet cell to the candidate's second coordinate
        // triple and is limited by the configured exploration range.
        explorer.walkingSearch = new GroundPathfinder.Search(explorer.walkingTerrain(mc.field_71441_e),
                (int)Math.floor(mc.field_71439_g.field_70165_t), (int)Math.floor(mc.field_71439_g.field_70121_D.field_72338_b),
                (int)Math.floor(mc.field_71439_g.field_70161_v), explorer.activeRoomEntry[3], explorer.activeRoomEntry[4],
                explorer.activeRoomEntry[5], LootGameSolverConfig.explorationRange);
        explorer.roomEntryPlanning = true;
        explorer.roomEntrySearchNeedsResume = false;
        explorer.walking = true;
        explorer.searching = false;
        explorer.digging = false;
        // Clearing the route keeps the walker from following an earlier path while the new search
        // is pending.
        explorer.route.clear();
        explorer.status = "Finding room entrance";
        return true;
    }
}
