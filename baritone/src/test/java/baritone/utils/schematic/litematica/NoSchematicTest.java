/*
 * Checks that LitematicaHelper reports Litematica absent and no schematic at index 0, and that a
 * new SchematicWorld holds no schematic.
 */
package baritone.utils.schematic.litematica;

import com.github.galroren.schematica.client.world.SchematicWorld;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NoSchematicTest {

    @Test
    public void noSchematicIsEverLoaded() {
        assertFalse(LitematicaHelper.isLitematicaPresent());
        assertFalse(LitematicaHelper.hasLoadedSchematic(0));
        assertNull(LitematicaHelper.getSchematic(0));
        assertNull(new SchematicWorld().getSchematic());
    }
}
