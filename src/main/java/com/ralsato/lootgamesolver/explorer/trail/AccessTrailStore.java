/*
 * Keeps saved point lists in memory as a map from world name to a map keyed "dimension:x:y:z",
 * reads it once from the JSON file in the constructor and rewrites the whole file after every save
 * or remove that changes it. load returns new three-element arrays, so callers can change the
 * result without touching the stored data. save keeps its own list but holds the same point arrays
 * the caller passed.
 */
package com.ralsato.lootgamesolver.explorer.trail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Access trails saved per world, dimension and target, as one JSON file. */
public final class AccessTrailStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final File file;
    private Data data = new Data();

    public AccessTrailStore(File file) {
        this.file = file;
        // Unreadable or malformed JSON leaves the store empty.
        if (file.isFile() && file.length() < 4_000_000L) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Data loaded = GSON.fromJson(reader, Data.class);
                // A JSON null or an object without "worlds" would leave worlds null; keeping the
                // fresh Data instead lets every other method use data.worlds without a null check.
                if (loaded != null && loaded.worlds != null) data = loaded;
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** The saved points for the target, entrance first; empty when none. */
    public List<int[]> load(String world, int dimension, int x, int y, int z) {
        Map<String, List<int[]>> trails = data.worlds.get(world);
        List<int[]> saved = trails == null ? null : trails.get(key(dimension, x, y, z));
        List<int[]> copy = new ArrayList<>();
        // Null entries and arrays shorter than 3 are dropped, and anything past z is cut off, so
        // every returned point has exactly three coordinates.
        if (saved != null) for (int[] p : saved) if (p != null && p.length >= 3) copy.add(new int[]{p[0], p[1], p[2]});
        return copy;
    }

    public void save(String world, int dimension, int x, int y, int z, List<int[]> points) throws IOException {
        Map<String, List<int[]>> trails = data.worlds.get(world);
        // The per-world map is created on the first save for that world; saving the same key again
        // replaces the earlier list.
        if (trails == null) data.worlds.put(world, trails = new HashMap<>());
        trails.put(key(dimension, x, y, z), new ArrayList<>(points));
        // If write throws, the in-memory map already holds the new list while the file keeps the
        // old one.
        write();
    }

    public void remove(String world, int dimension, int x, int y, int z) throws IOException {
        Map<String, List<int[]>> trails = data.worlds.get(world);
        // Nothing is written when the world or the key was absent, so removing an unknown target
        // does no file work.
        if (trails == null || trails.remove(key(dimension, x, y, z)) == null) return;
        // An emptied world map is dropped, so the file never keeps an empty world entry.
        if (trails.isEmpty()) data.worlds.remove(world);
        write();
    }

    // Written to a .pending sibling and then moved, so a failed write keeps the old file whole.
    private void write() throws IOException {
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        File pending = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".pending");
        Files.write(pending.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        try {
            // If the atomic move throws, the plain replacing move below still puts the new content
            // in place, without the atomic guarantee.
            Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicFailure) {
            Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String key(int dimension, int x, int y, int z) {
        // For example, dimension -1 at (10, 64, -3) gives "-1:10:64:-3".
        return dimension + ":" + x + ":" + y + ":" + z;
    }

    private static final class Data {
        Map<String, Map<String, List<int[]>>> worlds = new HashMap<>();
    }
}
