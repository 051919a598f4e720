/*
 * Reports Litematica as absent and no index as loaded, and getSchematic returns null for every
 * index, so callers must check before using its result.
 */
package baritone.utils.schematic.litematica;

import baritone.api.schematic.IStaticSchematic;
import baritone.api.utils.BetterBlockPos;
import baritone.api.utils.Pair;

public final class LitematicaHelper {

    public static boolean isLitematicaPresent() {
        return false;
    }

    public static boolean hasLoadedSchematic(int index) {
        return false;
    }

    public static Pair<IStaticSchematic, BetterBlockPos> getSchematic(int index) {
        return null;
    }
}
