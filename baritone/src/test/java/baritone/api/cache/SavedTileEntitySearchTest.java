/*
 * Builds a one-chunk Anvil region file by hand in a temporary folder and checks what
 * SavedTileEntitySearch.find returns for several centres, radii, limits and filters. The chunk is
 * written as NBT through a zlib stream, then wrapped in a region header and one padded sector. The
 * second test covers a truncated header, a zero limit and a NaN radius.
 */
package baritone.api.cache;

import baritone.api.utils.BetterBlockPos;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SavedTileEntitySearchTest {
    /**
     * A fresh folder for each test, removed afterwards by the rule, so the two tests' region
     * folders never mix.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // One chunk (zlib) whose Level.TileEntities holds a chest at 10,64,10, a spawner at 40,12,-3,
    // a tile without y, and a chest at 300,70,300.
    private Path regionFolder() throws IOException {
        ByteArrayOutputStream nbt = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(nbt));
        out.writeByte(10); out.writeUTF("");
        out.writeByte(10); out.writeUTF("Level");
        out.writeByte(9); out.writeUTF("TileEntities"); out.writeByte(10); out.writeInt(4);
        tile(out, "Chest", 10, 64, 10);
        tile(out, "MobSpawner", 40, 12, -3);
        // The third list element has only an x entry before its end tag, so it lacks y and z; the
        // search skips it without failing.
        out.writeByte(3); out.writeUTF("x"); out.writeInt(1); out.writeByte(0);
        tile(out, "Chest", 300, 70, 300);
        // These two end tags close the Level compound and then the root compound; the list needs
        // none because its count was written up front.
        out.writeByte(0); out.writeByte(0);
        out.close();
        byte[] chunk = nbt.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream region = new DataOutputStream(file);
        // The first location entry, for chunk 0,0, places the chunk at sector 2 with a length of
        // one sector; 8188 zero bytes then complete the two 4096-byte header tables.
        region.writeInt(2 << 8 | 1);
        region.write(new byte[8188]);
        // The length counts the compression-type byte as well as the payload, hence the +1.
        region.writeInt(chunk.length + 1);
        region.writeByte(2);
        region.write(chunk);
        // Pads the sector to 4096 bytes: 4 length bytes, 1 type byte and the payload, so the chunk
        // must stay under 4091 bytes.
        region.write(new byte[4096 - 5 - chunk.length]);
        Path dir = folder.newFolder("region").toPath();
        Files.write(dir.resolve("r.0.0.mca"), file.toByteArray());
        // Broken files that must never be opened: far outside any radius used below, or misnamed.
        Files.write(dir.resolve("r.9.9.mca"), new byte[10]);
        Files.write(dir.resolve("r.0.x.mca"), new byte[10]);
        return dir;
    }

    private static void tile(DataOutputStream out, String id, int x, int y, int z) throws IOException {
        out.writeByte(8); out.writeUTF("id"); out.writeUTF(id);
        out.writeByte(3); out.writeUTF("x"); out.writeInt(x);
        out.writeByte(3); out.writeUTF("y"); out.writeInt(y);
        out.writeByte(3); out.writeUTF("z"); out.writeInt(z);
        out.writeByte(0);
    }

    private static List<String> coords(List<BetterBlockPos> found) {
        List<String> result = new ArrayList<>();
        for (BetterBlockPos pos : found) {
            result.add(pos.getX() + "," + pos.getY() + "," + pos.getZ());
        }
        return result;
    }

    @Test
    public void findsTilesInFileOrderWithinRadiusAndLimit() throws IOException {
        Path dir = regionFolder();
        // Radius 1000 around 0,0 covers all three complete tiles; results come in the order they
        // sit in the file, not by distance, and the tile without y is left out.
        assertEquals(List.of("10,64,10", "40,12,-3", "300,70,300"),
                coords(SavedTileEntitySearch.find(dir, 0, 0, 1000, 10, tile -> true)));
        // With radius 41 the tile at 40,12,-3 is still kept while 300,70,300 drops out.
        assertEquals(List.of("10,64,10", "40,12,-3"), coords(SavedTileEntitySearch.find(dir, 0, 0, 41, 10, tile -> true)));
        // Centred at 40,0 with radius 5, only 40,12,-3 lies close enough; 10,64,10 is about 30
        // away.
        assertEquals(List.of("40,12,-3"), coords(SavedTileEntitySearch.find(dir, 40, 0, 5, 10, tile -> true)));
        // A limit of 1 stops at the first match in file order.
        assertEquals(List.of("10,64,10"), coords(SavedTileEntitySearch.find(dir, 0, 0, 1000, 1, tile -> true)));
        assertEquals(List.of("10,64,10", "300,70,300"),
                coords(SavedTileEntitySearch.find(dir, 0, 0, 1000, 10, tile -> "Chest".equals(tile.func_74779_i("id")))));
    }

    @Test
    public void rejectsBadHeaderAndBadArguments() throws IOException {
        Path dir = folder.newFolder("bad").toPath();
        Files.write(dir.resolve("r.-1.0.mca"), new byte[4096]);
        // A limit of 0 returns an empty list without the short file causing an error, although
        // r.-1.0, covering x from -512 to -1, lies within radius 1.
        assertEquals(List.of(), SavedTileEntitySearch.find(dir, 0, 0, 1, 0, tile -> true));
        try {
            // With limit 1 the same file is read, and its 4096 bytes, half of the 8192-byte
            // header, give an IOException.
            SavedTileEntitySearch.find(dir, 0, 0, 1, 1, tile -> true);
            fail("short header");
        } catch (IOException expected) {
        }
        try {
            // A NaN radius is refused with IllegalArgumentException rather than treated as an
            // empty search.
            SavedTileEntitySearch.find(dir, 0, 0, Double.NaN, 1, tile -> true);
            fail("NaN radius");
        } catch (IllegalArgumentException expected) {
        }
    }
}
