/*
 * Holds one position object fixed at construction, and getSchematic returns null in every case.
 */
package com.github.galroren.schematica.client.world;

import com.github.galroren.core.util.math.MBlockPos;
import com.github.galroren.schematica.api.ISchematic;

public class SchematicWorld {

    public final MBlockPos position = new MBlockPos();

    public ISchematic getSchematic() {
        return null;
    }
}
