// Stand-in for the Baritone API: baritone.api.utils.BetterBlockPos, an immutable block position.
package baritone.api.utils;

public final class BetterBlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BetterBlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
