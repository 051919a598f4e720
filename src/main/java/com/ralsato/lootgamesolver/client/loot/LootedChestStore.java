/*
 * Remembers marked chest locations as a set of string keys held in memory and persisted as a JSON
 * array. The constructor loads the file once. contains answers from memory, and mark rewrites the
 * whole set through a sibling .pending file whenever a new key is added.
 */
package com.ralsato.lootgamesolver.client.loot;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

public final class LootedChestStore {
	private final File file;
	private final Set<String> entries;

	public LootedChestStore(File file) {
		this.file = file;
		Set<String> loaded = null;
		// A missing, oversized (4,000,000 bytes or more) or unparsable file leaves loaded null, so
		// the store starts empty instead of failing.
		if (file.isFile() && file.length() < 4_000_000L) {
			try {
				loaded = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), new TypeToken<Set<String>>() {
				}.getType());
			} catch (IOException | RuntimeException ignored) {
			}
		}
		this.entries = loaded == null ? new HashSet<>() : loaded;
	}

	private String key(String world, int dimension, int[] pos) {
		// Example: world "w", dimension -1 and pos {10, 64, -3} give "w|-1:10:64:-3"; pos needs at
		// least three elements.
		return world + "|" + dimension + ":" + pos[0] + ":" + pos[1] + ":" + pos[2];
	}

	public boolean contains(String world, int dimension, int[] pos) {
		return entries.contains(key(world, dimension, pos));
	}

	public boolean mark(String world, int dimension, int[] pos) {
		String key = key(world, dimension, pos);
		// A key that is already recorded returns true without rewriting the file.
		if (!entries.add(key)) return true;
		try {
			Files.createDirectories(file.getParentFile().toPath());
			File pending = new File(file.getParentFile(), file.getName() + ".pending");
			Files.write(pending.toPath(), new Gson().toJson(entries).getBytes(StandardCharsets.UTF_8));
			try {
				// If the atomic move throws, this falls back to a plain replacing move, and if
				// that also throws, to writing the file directly.
				Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (Exception atomicUnsupported) {
				try {
					Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception replaceRejected) {
					// Both moves failed: write the data directly and drop the temporary file.
					Files.write(file.toPath(), new Gson().toJson(entries).getBytes(StandardCharsets.UTF_8));
					try {
						Files.deleteIfExists(pending.toPath());
					} catch (Exception ignored) {
					}
				}
			}
			return true;
		} catch (IOException ex) {
			entries.remove(key); // persistence failed, so do not claim this chest is safely recorded
			return false;
		}
	}
}
