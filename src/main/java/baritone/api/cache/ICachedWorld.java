/*
 * Declares a cached world: access to regions by region coordinates, queuing chunks for packing,
 * cache checks, block location searches, and reloading from or saving to disk.
 */
package baritone.api.cache;

import baritone.api.utils.BetterBlockPos;

import java.util.ArrayList;

import net.minecraft.world.chunk.Chunk;

public interface ICachedWorld {

    ICachedRegion getRegion(int regionX, int regionZ);

    void queueForPacking(Chunk chunkToBePacked);

    boolean isCached(int x, int z);

    ArrayList<BetterBlockPos> getLocationsOf(String block, int maximum, int centerX, int centerZ, int maxRegionDistanceSq);

    void reloadAllFromDisk();

    void save();
}
