/*
 * Forwards room exit and entry requests to the explorer's room-exit and room-entry helpers and
 * adds checks built on the room bounds from the explorer's room geometry. inTargetRoom and
 * verifiedRoomCenter both floor the player's position to a block and test it against those bounds.
 * enterTargetRoom points the explorer at a room and picks an entry plan, and skipUnopenableRoom
 * records a room as blocked before leaving for the surface.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class ExplorerRoomCoordinator {
    public boolean startRoomExitSearch(Minecraft mc, Explorer explorer) {
        return explorer.roomExit.startSearch(mc, explorer);
    }

    public boolean startNextRoomExitSearch(Minecraft mc, Explorer explorer) {
        return explorer.roomExit.startNextSearch(mc, explorer);
    }

    public boolean startRoomEntrySearch(Minecraft mc, Explorer explorer) {
        return explorer.roomEntry.startSearch(mc, explorer);
    }

    public boolean startNextRoomEntrySearch(Minecraft mc, Explorer explorer) {
        return explorer.roomEntry.startNextSearch(mc, explorer);
    }

    public void appendRoomExitWaypoint(Explorer explorer, int[] exit, int offset) {
        explorer.roomExit.appendWaypoint(explorer, exit, offset);
    }

    public boolean clearRoomExitObstruction(Minecraft mc, Explorer explorer, int[] next, int x, int y, int z) {
        return explorer.roomExit.clearObstruction(mc, explorer, next, x, y, z);
    }

    public boolean insideDungeonRoom(Minecraft mc, Explorer explorer) {
        return explorer.roomExit.isInsideDungeonRoom(mc, explorer);
    }

    public boolean clearableExitColumn(World world, Explorer explorer, int x, int y, int z) {
        return RoomExit.clearableExitColumn(world, explorer, x, y, z);
    }

    public boolean planRoofEscape(Minecraft mc, Explorer explorer) {
        return explorer.roomExit.planRoofEscape(mc, explorer);
    }

    /**
     * Checks for a missing client, player or world before the room-exit helper's test runs.
     */
    public boolean inDungeonRoom(Minecraft mc, Explorer explorer) {
        return mc != null
                && mc.field_71439_g != null
                && mc.field_71441_e != null
                && insideDungeonRoom(mc, explorer);
    }

    // True when the target lies inside the bounds of the room around the
    // player and the player is inside the room at the target's level.
    public boolean inTargetRoom(Minecraft mc, Explorer explorer, int[] target) {
        if (mc == null || mc.field_71439_g == null
                || mc.field_71441_e == null || target == null
                || target.length != 3) return false;
        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        int[] bounds = explorer.roomGeometry.dungeonRoomBounds(mc.field_71441_e, x, y, z, explorer.ticks);
        // The bounds are the wall lines, so the target must lie strictly between them: with x
        // bounds 100 and 110, only x 101 to 109 pass.
        if (bounds == null
                || target[0] <= bounds[0] || target[0] >= bounds[1]
                || target[2] <= bounds[2] || target[2] >= bounds[3]) return false;
        return explorer.roomExit.isInsideRoom(mc, explorer, target[1]);
    }

    /**
     * Returns true when the player is already inside or while a walk is in progress, leaving that
     * walk alone; returns false only for bad input or when neither an entry search nor a dig
     * entrance can be started.
     */
    public boolean enterTargetRoom(Minecraft mc, Explorer explorer, int[] target) {
        if (mc == null || mc.field_71439_g == null
                || mc.field_71441_e == null || target == null
                || target.length != 3) return false;
        if (inTargetRoom(mc, explorer, target)) return true;
        if (explorer.walking) return true;
        // Point the explorer at this room before planning the way in.
        explorer.target = new TileEntity();
        explorer.target.field_145851_c = target[0];
        explorer.target.field_145848_d = target[1];
        explorer.target.field_145849_e = target[2];
        // knownStructure gets its own copy of the array, so later changes to the caller's target
        // do not reach it.
        explorer.knownStructure = target.clone();
        if (startRoomEntrySearch(mc, explorer)) return true;
        // Digging is tried only when the staircase option is on and the explorer picks an
        // entrance; the explorer then walks with searching off.
        if (LootGameSolverConfig.staircaseEnabled
                && explorer.selectDigEntrance(mc)) {
            explorer.walking = true;
            explorer.searching = false;
            return true;
        }
        explorer.status = "No safe route into the puzzle room";
        return false;
    }

    // Center of the dungeon room around the player, found from its surrounding
    // walls; null outside a room or while moving to the surface or returning.
    public int[] verifiedRoomCenter(Minecraft mc, Explorer explorer) {
        if (mc == null
                || mc.field_71439_g == null
                || mc.field_71441_e == null
                || explorer.baritoneCoordinator.surfaceMove
                || explorer.baritoneCoordinator.returnMove
                || explorer.returning) return null;

        int x = (int) Math.floor(mc.field_71439_g.field_70165_t);
        int y = (int) Math.floor(mc.field_71439_g.field_70121_D.field_72338_b);
        int z = (int) Math.floor(mc.field_71439_g.field_70161_v);
        if (mc.field_71441_e.func_72937_j(x, y, z)) return null;

        int[] bounds = explorer.roomGeometry.dungeonRoomBounds(mc.field_71441_e, x, y, z, explorer.ticks);
        // The player must also stand strictly between the wall lines, not on them.
        if (bounds == null || x <= bounds[0] || x >= bounds[1]
                || z <= bounds[2] || z >= bounds[3]) return null;
        // The centre is the floored midpoint of the wall lines, one block below the player's feet:
        // x bounds 100 and 110 give 105, and the shift rounds negative sums down, so -11 gives -6.
        return new int[]{(bounds[0] + bounds[1]) >> 1, y - 1, (bounds[2] + bounds[3]) >> 1};
    }

    /**
     * Does nothing for a null center. The explorer is stopped before the room is recorded, so a
     * failed save leaves it stopped, with a status message and no surface exit started.
     */
    public void skipUnopenableRoom(Minecraft mc, Explorer explorer, int[] center) {
        if (center == null) return;
        explorer.stop(mc, "Skipping unopenable room");
        explorer.knownStructure = center.clone();
        try {
            explorer.blockedStructures.mark(
                    Explorer.worldIdentity(mc),
                    mc.field_71441_e.field_73011_w.field_76574_g,
                    center, center);
        }
        catch (IOException exception) {
            explorer.status = "Could not save blocked room";
            return;
        }
        // The segment start moves to the player's current position before the surface exit is
        // planned.
        explorer.segmentX = mc.field_71439_g.field_70165_t;
        explorer.segmentZ = mc.field_71439_g.field_70161_v;
        if (!explorer.baritoneCoordinator.beginSurfaceExit(mc, explorer, false))
            explorer.stop(mc, "No safe surface destination found");
    }
}
