/*
 * Scans a world's region directory on a background thread for saved tile entities whose id matches
 * one of four master ids, and publishes their block coordinates. rescan starts a daemon thread at
 * minimum priority unless a scan is running or the finder was cancelled, and the constructor calls
 * it once. scan walks each Anvil region file's chunk table, decompresses each chunk and reads its
 * TileEntities list. positions is replaced whole with an unmodifiable snapshot, so readers on
 * other threads see either the old list or the new one.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class SavedStructureFinder {
    private final File regionDirectory;
    private volatile List<int[]> positions = Collections.emptyList();
    /**
     * Once set, stops the scan loops at the next file or chunk and makes rescan do nothing.
     */
    private volatile boolean cancelled;
    private volatile boolean busy;

    public SavedStructureFinder(File regionDirectory) {
        this.regionDirectory = regionDirectory;
        rescan();
    }

    public void cancel() {
        cancelled = true;
    }

    public List<int[]> positions() {
        return positions;
    }

    public void rescan() {
        if (busy || cancelled || regionDirectory == null) return;
        busy = true;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    scan(regionDirectory);
                } finally {
                    // busy is cleared even if the scan throws, so a later rescan can start.
                    busy = false;
                }
            }
        }, "LootGames save search");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void scan(File directory) {
        File[] files = directory.listFiles();
        if (files == null) return;
        List<int[]> found = new ArrayList<int[]>();
        for (int f = 0; f < files.length && !cancelled; f++) {
            // Only files named like r.<x>.<z>.mca, where the coordinates may be negative, are
            // read.
            if (!files[f].getName().matches("r\\.-?\\d+\\.-?\\d+\\.mca")) continue;
            try (RandomAccessFile file = new RandomAccessFile(files[f], "r")) {
                // Files smaller than the two 4096-byte header tables hold no chunks.
                if (file.length() < 8192L) continue;
                for (int slot = 0; slot < 1024 && !cancelled; slot++) {
                    // A read or decode error inside this block drops just that chunk and moves on
                    // to the next slot.
                    try {
                        // Each of the 1024 location entries packs a sector offset in its upper 24
                        // bits and a sector count in its lowest 8. An entry of 0x00000302, for
                        // example, gives offset 3 * 4096 = 12288 and 2 sectors.
                        file.seek(slot * 4L);
                        int entry = file.readInt();
                        int sectors = entry & 255;
                        long offset = (long)(entry >>> 8) * 4096L;
                        // Skips empty slots, offsets that point into the header, and offsets too
                        // close to the end to hold the 5-byte chunk header.
                        if (sectors == 0 || offset < 8192L || offset + 5L > file.length()) continue;
                        file.seek(offset);
                        int length = file.readInt();
                        int compression = file.readUnsignedByte();
                        // The stored length includes the compression byte, so length - 1 bytes
                        // follow it. The length must fit inside the allotted sectors minus the
                        // 4-byte length field, and inside the file.
                        if (length <= 1 || length > sectors * 4096 - 4 || offset + 4L + length > file.length()) continue;
                        byte[] compressed = new byte[length - 1];
                        file.readFully(compressed);
                        InputStream source = new ByteArrayInputStream(compressed);
                        // Only compression types 1 (GZip) and 2 (zlib) are decoded, and any other
                        // type skips the chunk.
                        if (compression != 1 && compression != 2) continue;
                        try (DataInputStream input = new DataInputStream(compression == 1 ? new GZIPInputStream(source) : new InflaterInputStream(source))) {
                            NBTTagCompound chunk = CompressedStreamTools.func_74794_a(input).func_74775_l("Level");
                            NBTTagList entities = chunk.func_150295_c("TileEntities", 10);
                            for (int i = 0; i < entities.func_74745_c(); i++) {
                                NBTTagCompound entity = entities.func_150305_b(i);
                                String id = entity.func_74779_i("id");
                                if (!id.equals("LOOTGAMES_MASTER_TE") && !id.equals("gol_master")
                                        && !id.equals("ms_master") && !id.equals("sdk_master")) continue;
                                found.add(new int[]{entity.func_74762_e("x"), entity.func_74762_e("y"), entity.func_74762_e("z")});
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
                // Published after every region file, so positions grows as the scan proceeds and
                // always holds everything found so far.
                positions = Collections.unmodifiableList(new ArrayList<int[]>(found));
            } catch (IOException ignored) {
            }
        }
    }
}
