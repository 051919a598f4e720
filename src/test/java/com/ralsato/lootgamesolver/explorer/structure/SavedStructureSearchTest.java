/*
 * Writes a region file by hand that holds one ms_master tile entity, and points a
 * SavedStructureFinder at its folder. ExplorerStructureDiscovery.find must then return a
 * TileEntity at that position. Once the solved store marks the spot for world "world", dimension
 * 0, find must return null.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.tileentity.TileEntity;

import org.junit.Test;

public class SavedStructureSearchTest {
    /** A region file whose first chunk (zlib) lists one tile entity. */
    private static void writeRegion(File file, String id, int x, int y, int z) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(raw))) {
            // The nesting is a nameless root holding Level, which holds a TileEntities list with
            // one entry carrying id, x, y and z. The three trailing zero bytes close that entry,
            // then Level, then the root.
            out.writeByte(10); out.writeUTF("");
            out.writeByte(10); out.writeUTF("Level");
            out.writeByte(9); out.writeUTF("TileEntities"); out.writeByte(10); out.writeInt(1);
            out.writeByte(8); out.writeUTF("id"); out.writeUTF(id);
            String[] names = {"x", "y", "z"};
            int[] values = {x, y, z};
            for (int i = 0; i < 3; i++) { out.writeByte(3); out.writeUTF(names[i]); out.writeInt(values[i]); }
            out.writeByte(0); out.writeByte(0); out.writeByte(0);
        }
        byte[] chunk = raw.toByteArray();
        ByteBuffer region = ByteBuffer.allocate(3 * 4096);
        // The first header entry packs sector offset 2 (2 << 8) with a length of one sector. 2 ×
        // 4096 = 8192 is where the chunk is written, and 3 × 4096 covers two header sectors plus
        // that one.
        region.putInt(0, 2 << 8 | 1);
        region.position(8192);
        // The length prefix counts the compression byte too, hence the +1. The byte 2 marks the
        // payload as the zlib data that DeflaterOutputStream writes.
        region.putInt(chunk.length + 1).put((byte) 2).put(chunk);
        Files.write(file.toPath(), region.array());
    }

    @Test
    public void savedSearchFindsMasterTileInRegionFile() throws Exception {
        File root = Files.createTempDirectory("lgs").toFile();
        File regions = new File(root, "region");
        regions.mkdirs();
        // r.1.-1 names the region holding the block: 520 / 512 floors to 1, and -300 / 512 floors
        // to -1.
        writeRegion(new File(regions, "r.1.-1.mca"), "ms_master", 520, 30, -300);
        Minecraft mc = new Minecraft(root);
        mc.loadWorld(new WorldClient());
        SavedStructureFinder finder = new SavedStructureFinder(regions);
        // positions() can still be empty right after construction, so the code polls up to 200 ×
        // 10 ms, about two seconds, before searching.
        for (int i = 0; i < 200 && finder.positions().isEmpty(); i++) Thread.sleep(10);
        SolvedStructureStore solved = new SolvedStructureStore(new File(root, "solved.json"));
        SolvedStructureStore blocked = new SolvedStructureStore(new File(root, "blocked.json"));
        TileEntity found = ExplorerStructureDiscovery.find(mc, finder, solved, blocked, "world");
        assertArrayEquals(new int[]{520, 30, -300}, new int[]{found.field_145851_c, found.field_145848_d, found.field_145849_e});
        solved.mark("world", 0, new int[]{520, 30, -300}, null);
        assertNull(ExplorerStructureDiscovery.find(mc, finder, solved, blocked, "world"));
    }
}
