/*
 * Builds three cells on one feet layer around a wall opening: one step back along the side normal,
 * one step forward, then the opening cell itself. For example, portal 10, xSide true, start 4,
 * normal (1, 0) and feet 64 give 9,64,4 then 11,64,4 then 10,64,4.
 */
package com.ralsato.lootgamesolver.explorer.structure;

public final class RoomOpeningGeometry {
    private RoomOpeningGeometry() {}

    public static int[] positions(int portal, boolean xSide, int start, int sideNormalX, int sideNormalZ, int feetY) {
        int x = xSide ? portal : start;
        int z = xSide ? start : portal;
        return new int[]{x - sideNormalX, feetY, z - sideNormalZ, x + sideNormalX, feetY, z + sideNormalZ,
                x, feetY, z};
    }
}
