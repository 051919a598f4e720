/*
 * Keeps, per world name, a set of structure positions already handled, stored as pretty-printed
 * JSON. The constructor loads the file once, mark adds keys and rewrites the whole file, and
 * contains answers from memory by matching either an exact key or any stored position close
 * enough. Keys have the form dimension:x:y:z, and negative values survive the split on colons.
 */
package com.ralsato.lootgamesolver.explorer.structure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SolvedStructureStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final File file;
    private Data data = new Data();

    public SolvedStructureStore(File file) {
        this.file = file;
        // Files of 4,000,000 bytes or more are not read. An unreadable, malformed or empty file
        // leaves the store empty instead of failing.
        if (file.isFile() && file.length() < 4_000_000L) {
            try (Reader reader = Files.newBufferedReader(file.toPath(),
                    StandardCharsets.UTF_8)) {
                Data loaded = GSON.fromJson(reader, Data.class);
                if (loaded != null && loaded.worlds != null) data = loaded;
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public boolean contains(String world, int dimension, int x, int y, int z) {
        Set<String> positions = data.worlds.get(world);
        if (positions == null) return false;
        // An exact key is checked first. Otherwise every stored key in the same dimension is
        // compared by distance, and keys that do not parse into four integers are skipped.
        if (positions.contains(key(dimension, x, y, z))) return true;
        for (String position : positions) {
            String[] parts = position.split(":");
            if (parts.length != 4) continue;
            try {
                if (Integer.parseInt(parts[0]) != dimension) continue;
                int sx = Integer.parseInt(parts[1]);
                int sy = Integer.parseInt(parts[2]);
                int sz = Integer.parseInt(parts[3]);
                // A stored position counts as a match within 48 blocks on x and z and 36 on y. For
                // example, stored 0:100:40:200 matches a query in dimension 0 at (140, 70, 230),
                // because the gaps are 40, 30 and 30. The long casts keep the subtraction from
                // overflowing at extreme coordinates.
                if (Math.abs((long)sx - x) <= 48L && Math.abs((long)sy - y) <= 36L
                        && Math.abs((long)sz - z) <= 48L) return true;
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    public void mark(String world, int dimension, int[] origin, int[] master) throws IOException {
        Set<String> positions = data.worlds.get(world);
        if (positions == null) {
            positions = new HashSet<>();
            data.worlds.put(world, positions);
        }
        positions.add(key(dimension, origin[0], origin[1], origin[2]));
        // Both the structure origin and, when given, the master block are recorded, so a later
        // query at either one hits an exact key.
        if (master != null) positions.add(key(dimension, master[0], master[1], master[2]));
        Files.createDirectories(file.getParentFile().toPath());
        // The JSON is written to a .pending sibling file and then moved over the real file, so a
        // failure partway through the write leaves the previous file intact.
        File pending = new File(file.getParentFile(), file.getName() + ".pending");
        Files.write(pending.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        try {
            Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception atomicFailure) {
            try {
                Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception moveFailure) {
                Files.write(file.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
                try { Files.deleteIfExists(pending.toPath()); } catch (Exception ignored) {}
            }
        }
    }

    private static String key(int dimension, int x, int y, int z) {
        return dimension + ":" + x + ":" + y + ":" + z;
    }

    private static final class Data {
        Map<String, Set<String>> worlds = new HashMap<>();
    }
}
