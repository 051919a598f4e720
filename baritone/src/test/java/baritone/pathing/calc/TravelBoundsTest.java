/*
 * Pins the numeric edges of SurfaceTravelPolicy.allowed and of BetterWorldBorder's two containment
 * checks.
 */
package baritone.pathing.calc;

import baritone.utils.pathing.BetterWorldBorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TravelBoundsTest {

    @Test
    public void surfaceAtMostSixAboveFeet() {
        // 70 against 64 is allowed and 71 is not, so the first value may be at most 6 above the
        // second; a negative first value is refused even when it is above the second.
        assertTrue(SurfaceTravelPolicy.allowed(70, 64));
        assertTrue(SurfaceTravelPolicy.allowed(0, 64));
        assertFalse(SurfaceTravelPolicy.allowed(71, 64));
        assertFalse(SurfaceTravelPolicy.allowed(-1, -10));
    }

    @Test
    public void worldBorderEdges() {
        BetterWorldBorder border = new BetterWorldBorder();
        assertTrue(border.entirelyContains(-30_000_000, 29_999_999));
        assertFalse(border.entirelyContains(30_000_000, 0));
        assertFalse(border.entirelyContains(0, -30_000_001));
        // canPlaceAt is one block tighter on each side than entirelyContains: -30,000,000 and
        // 29,999,999 pass the latter but not the former.
        assertTrue(border.canPlaceAt(-29_999_999, 29_999_998));
        assertFalse(border.canPlaceAt(-30_000_000, 0));
        assertFalse(border.canPlaceAt(0, 29_999_999));
    }
}
