/*
 * Answers ground-pathfinder queries against a world: where a cell may be stood on, whether it is
 * clear, whether it is a checkpoint, and what entering or moving between cells costs or forbids.
 * stand checks the blocked support keys, a world query, NavigationSurfacePolicy and
 * ExplorerTerrain safety, with one exception for the cell above the puzzle centre. movingToCenter
 * and target are read anew on each call, so changes during a search take effect. Materials passing
 * func_76224_d add cost, and are refused outright unless field_151586_h is involved.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import com.ralsato.lootgamesolver.explorer.pathfinder.GroundPathfinder;
import com.ralsato.lootgamesolver.explorer.pathfinder.NavigationSurfacePolicy;

import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public final class ExplorerWalkingTerrain implements GroundPathfinder.Terrain {
    private final World world;
    private final Set<Long> blocked;
    private final boolean surfaceStart;
    private final boolean protectedJourney;
    private final boolean structureApproach;
    private final int goalX;
    private final int goalZ;
    private final BooleanSupplier movingToCenter;
    private final Supplier<TileEntity> target;

    public ExplorerWalkingTerrain(World world, Set<Long> blocked, boolean surfaceStart,
            boolean protectedJourney, boolean structureApproach, int goalX, int goalZ,
            BooleanSupplier movingToCenter, Supplier<TileEntity> target) {
        this.world = world;
        this.blocked = blocked;
        this.surfaceStart = surfaceStart;
        this.protectedJourney = protectedJourney;
        this.structureApproach = structureApproach;
        this.goalX = goalX;
        this.goalZ = goalZ;
        this.movingToCenter = movingToCenter;
        this.target = target;
    }

    @Override public boolean stand(int x, int y, int z) {
        // Cells whose support key is in blocked are rejected before any terrain is read.
        if (blocked.contains(ExplorerGeometry.supportKey(x, y, z)) || !world.func_72899_e(x, y, z))
            return false;
        int surface = world.func_72976_f(x, z);
        // The column's surface height, the three journey flags and the goal x/z all go to
        // NavigationSurfacePolicy.
        if (!NavigationSurfacePolicy.allow(surfaceStart, protectedJourney, structureApproach,
                surface, y, x, z, goalX, goalZ)) return false;
        if (ExplorerTerrain.safe(world, x, y, z)) return true;
        // While heading to the puzzle centre, the spot just above it may be stood on
        // even if it fails the general safety check.
        TileEntity center = target.get();
        // All of the centre checks must hold. For example, with the centre tile at 5,60,5, only
        // cell 5,61,5 can use this exception.
        return movingToCenter.getAsBoolean() && center != null && x == center.field_145851_c
                && y == center.field_145848_d + 1 && z == center.field_145849_e
                && ExplorerTerrain.puzzleCenterStandable(world, x, y, z);
    }

    @Override public boolean clear(int x, int y, int z) {
        return ExplorerTerrain.passable(world, x, y, z);
    }

    @Override public boolean checkpoint(int x, int y, int z) {
        return ExplorerTerrain.solidCheckpoint(world, x, y, z);
    }

    /**
     * Adds 12 when the cell's own material passes func_76224_d, otherwise 0.
     */
    @Override public int extraCost(int x, int y, int z) {
        Block block = world.func_147439_a(x, y, z);
        Material material = block.func_149688_o();
        return material.func_76224_d() ? 12 : 0;
    }

    @Override public int transitionCost(int x, int y, int z, int nx, int ny, int nz) {
        // A one-block height change, up or down, costs 4. For example, going from y 64 to 65 costs
        // 4, or 14 when the destination feet or base material passes func_76224_d.
        int climb = Math.abs(ny - y) == 1 ? 4 : 0;
        Material destinationBase = world.func_147439_a(nx, ny - 1, nz).func_149688_o();
        return climb + (destinationBase.func_76224_d()
                || world.func_147439_a(nx, ny, nz).func_149688_o().func_76224_d() ? 10 : 0);
    }

    @Override public boolean canTransition(int x, int y, int z, int nx, int ny, int nz) {
        boolean currentWater = world.func_147439_a(x, y, z).func_149688_o() == Material.field_151586_h;
        boolean submergedReference = currentWater
                || world.func_147439_a(x, y - 1, z).func_149688_o() == Material.field_151586_h;
        Material destinationFeet = world.func_147439_a(nx, ny, nz).func_149688_o();
        Material destinationBase = world.func_147439_a(nx, ny - 1, nz).func_149688_o();
        boolean destinationWater = destinationFeet == Material.field_151586_h
                || destinationBase == Material.field_151586_h;
        boolean nonWaterLiquid = (destinationFeet.func_76224_d() || destinationBase.func_76224_d())
                && !destinationWater;
        // A destination whose feet or base passes func_76224_d, with neither being field_151586_h,
        // is never entered.
        if (nonWaterLiquid) return false;
        // From a cell in or above field_151586_h, a dry destination may not rise. Standing in it
        // at y 60, ny 61 is allowed and 62 is not; with it only below, ny must stay at or below y.
        if (submergedReference && !destinationWater && ny > (currentWater ? y + 1 : y))
            return false;

        double fromSurfaceY = ExplorerTerrain.walkSurfaceY(world, x, y, z);
        double toSurfaceY = ExplorerTerrain.walkSurfaceY(world, nx, ny, nz);
        return NavigationSurfacePolicy.reachableRise(fromSurfaceY, toSurfaceY);
    }
}
