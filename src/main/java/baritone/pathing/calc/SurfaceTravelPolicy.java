/*
 * Allows a non-negative surface at most 6 above feetY; surface 70 with feetY 64 passes.
 */
package baritone.pathing.calc;

final class SurfaceTravelPolicy {
    private SurfaceTravelPolicy() {}

    static boolean allowed(int surface, int feetY) {
        return surface >= 0 && surface - feetY <= 6;
    }
}
