// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.utils.future.BlockPos): a block position.
package ru.timeconqueror.lootgames.utils.future;

public class BlockPos {
    private final int x, y, z;

    private BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static BlockPos of(int x, int y, int z) { return new BlockPos(x, y, z); }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }
}
