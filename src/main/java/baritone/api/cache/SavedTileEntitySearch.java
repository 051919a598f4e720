/*
 * Scans saved region files in a directory for tile entity entries within a horizontal radius of a
 * centre point, returning at most limit positions that a caller predicate accepts. Each file name
 * gives region coordinates, used to skip regions wholly out of range. For each remaining file, its
 * 1024-slot header is walked, every stored chunk is decompressed and parsed, and its tile entity
 * list is filtered first by distance, then by the predicate. Malformed data aborts the whole
 * search with an IOException.
 */
package baritone.api.cache;

import baritone.api.utils.BetterBlockPos;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTSizeTracker;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class SavedTileEntitySearch {
    /**
     * Captures the region X and Z from names such as r.-1.2.mca; the looser glob used for the
     * directory listing can pass other names, which this regex rejects.
     */
    private static final Pattern REGION_NAME = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

    private SavedTileEntitySearch() {}

    public static List<BetterBlockPos> find(
            Path regionDirectory,
            int centerX,
            int centerZ,
            double radius,
            int limit,
            Predicate<? super NBTTagCompound> matches
    ) throws IOException {
        Objects.requireNonNull(regionDirectory, "regionDirectory");
        Objects.requireNonNull(matches, "matches");

        // A NaN or infinite radius would make every distance test meaningless, so only finite,
        // non-negative radii and limits get through.
        if (!Double.isFinite(radius) || radius < 0 || limit < 0) {
            throw new IllegalArgumentException("Invalid radius or limit");
        }

        List<BetterBlockPos> result = new ArrayList<BetterBlockPos>();
        // Required because the stop check compares size to limit only after an add, so a limit of
        // zero would never stop and would collect everything.
        if (limit == 0) {
            return result;
        }

        try (DirectoryStream<Path> files = Files.newDirectoryStream(regionDirectory, "r.*.*.mca")) {
            for (Path file : files) {
                Matcher name = REGION_NAME.matcher(file.getFileName().toString());
                if (!name.matches()) {
                    continue;
                }
                int regionX;
                int regionZ;
                try {
                    // Digit runs that overflow an int throw here and are reported as a malformed
                    // file rather than skipped.
                    regionX = Integer.parseInt(name.group(1));
                    regionZ = Integer.parseInt(name.group(2));
                } catch (NumberFormatException e) {
                    throw new IOException("Invalid region coordinates: " + file, e);
                }

                // skip region files whose 512x512 area lies entirely outside the search radius
                double minX = regionX * 512.0;
                double minZ = regionZ * 512.0;
                // Distance from the centre to the nearest x inside the region, zero when the
                // centre lies inside it; region 1 spans 512 to 1023, so centre x 100 gives
                // max(412, -923, 0) = 412.
                double regionDx = Math.max(Math.max(minX - centerX, centerX - (minX + 511.0)), 0.0);
                double regionDz = Math.max(Math.max(minZ - centerZ, centerZ - (minZ + 511.0)), 0.0);
                // Squared comparison avoids a square root; only x and z count, so height never
                // excludes anything.
                if (regionDx * regionDx + regionDz * regionDz > radius * radius) {
                    continue;
                }

                try (RandomAccessFile region = new RandomAccessFile(file.toFile(), "r")) {
                    // The header holds 4096 bytes of chunk locations followed by 4096 bytes of
                    // timestamps, so a shorter file cannot be read.
                    if (region.length() < 8192L) {
                        throw new IOException("Invalid region header: " + file);
                    }

                    for (int i = 0; i < 1024; i++) {
                        // Checked once per chunk slot so a long scan can be cancelled; the
                        // interrupt flag stays set for the caller.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedIOException("Saved world search interrupted");
                        }
                        // Re-seek on every slot because reading the previous chunk moved the file
                        // pointer.
                        region.seek(i * 4L);
                        int location = region.readInt();
                        // Zero marks a slot with no stored chunk.
                        if (location == 0) {
                            continue;
                        }
                        // The low byte is the sector count and the upper three bytes are the
                        // sector index; a location of 515 gives 3 sectors starting at 2 * 4096 =
                        // 8192.
                        int sectors = location & 255;
                        long offset = (location >>> 8) * 4096L;
                        // Offsets inside the header, or with no room for the 4-byte length and
                        // 1-byte compression type, are corrupt.
                        if (sectors == 0 || offset < 8192L || offset + 5L > region.length()) {
                            throw new IOException("Invalid chunk location in " + file);
                        }

                        region.seek(offset);
                        int length = region.readInt();
                        int compression = region.readUnsignedByte();
                        // The length counts the compression byte, so it must exceed 1 and fit in
                        // the allotted sectors minus the 4-byte length field.
                        if (length <= 1 || length > sectors * 4096 - 4 || offset + 4L + length > region.length()) {
                            throw new IOException("Invalid chunk length in " + file);
                        }
                        if (compression != 1 && compression != 2) {
                            throw new IOException("Unsupported chunk compression in " + file);
                        }

                        // One less than length because the compression byte was already read.
                        byte[] bytes = new byte[length - 1];
                        region.readFully(bytes);
                        InputStream raw = new ByteArrayInputStream(bytes);
                        try (DataInputStream input = new DataInputStream(compression == 1
                                ? new GZIPInputStream(raw)
                                : new InflaterInputStream(raw))) {
                            NBTTagCompound chunk;
                            try {
                                // The size tracker bounds how much NBT this chunk may yield; parse
                                // failures surface as runtime exceptions and are rewrapped so
                                // callers only handle IOException.
                                chunk = CompressedStreamTools.func_152456_a(input, new NBTSizeTracker(67_108_864L));
                            } catch (RuntimeException e) {
                                throw new IOException("Invalid chunk NBT in " + file, e);
                            }
                            NBTTagList tiles = chunk.func_74775_l("Level").func_150295_c("TileEntities", 10);
                            for (int t = 0; t < tiles.func_74745_c(); t++) {
                                NBTTagCompound data = tiles.func_150305_b(t);
                                // Entries failing any of these three key checks are skipped rather
                                // than treated as errors.
                                if (!data.func_150297_b("x", 99) || !data.func_150297_b("y", 99) || !data.func_150297_b("z", 99)) {
                                    continue;
                                }
                                int x = data.func_74762_e("x");
                                int z = data.func_74762_e("z");
                                double dx = (double) x - centerX;
                                double dz = (double) z - centerZ;
                                // The cheap distance test runs before the caller's predicate, so
                                // the predicate only sees entries in range.
                                if (dx * dx + dz * dz > radius * radius || !matches.test(data)) {
                                    continue;
                                }
                                result.add(new BetterBlockPos(x, data.func_74762_e("y"), z));
                                // Stops as soon as the limit is reached; which positions come
                                // first follows the directory listing order, the header slot order
                                // and the list order.
                                if (result.size() == limit) {
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
