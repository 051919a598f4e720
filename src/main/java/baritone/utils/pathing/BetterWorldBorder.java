/*
 * Checks block coordinates against a fixed square border of 30,000,000 on each axis.
 */
package baritone.utils.pathing;

public class BetterWorldBorder {
    private static final int LIMIT = 30_000_000;

    public boolean entirelyContains(int x, int z) {
        return x >= -LIMIT && x < LIMIT && z >= -LIMIT && z < LIMIT;
    }

    /**
     * Stricter than entirelyContains, because it also excludes -30,000,000 and 29,999,999 on each
     * axis.
     */
    public boolean canPlaceAt(int x, int z) {
        return x > -LIMIT && x < LIMIT - 1 && z > -LIMIT && z < LIMIT - 1;
    }
}
