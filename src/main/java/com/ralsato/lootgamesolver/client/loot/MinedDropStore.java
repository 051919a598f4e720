/*
 * Saves and reloads a MinedDropTracker's mined counts as JSON, one file per world and player pair.
 * load feeds each accepted entry to tracker.restore. save writes tracker.snapshot through a
 * .pending file and calls tracker.saved only after the write succeeds, so a failed save leaves the
 * tracker dirty.
 */
package com.ralsato.lootgamesolver.client.loot;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public final class MinedDropStore {
	private final File file;

	private static final class Data {
		List<MinedDropTracker.SavedEntry> entries;
	}

	public MinedDropStore(File directory, String world, String player) {
		// A name-based UUID of world, a newline and player gives the same pair the same file name
		// across runs without putting either string in the path.
		String key = UUID.nameUUIDFromBytes((world + "\n" + player).getBytes(StandardCharsets.UTF_8)).toString();
		this.file = new File(directory, "mined-drops-" + key + ".json");
	}

	public void load(MinedDropTracker tracker) {
		// Files over 1 MiB (1,048,576 bytes), lists of more than 4096 entries and entries whose
		// total exceeds 2304 are ignored. An exception stops loading but keeps the entries already
		// restored.
		if (!file.isFile() || file.length() > (1L << 20)) return;
		try {
			Data data = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Data.class);
			if (data == null || data.entries == null || data.entries.size() > 4096) return;
			for (MinedDropTracker.SavedEntry entry : data.entries) {
				if (entry == null || entry.item == null || entry.total > 2304) continue;
				// The rebuilt stack uses count 1 and the saved metadata, and the lookup result is
				// used only if it is an Item.
				Object loaded = Item.field_150901_e.func_82594_a(entry.item);
				if (loaded instanceof Item) tracker.restore(new ItemStack((Item) loaded, 1, entry.metadata), entry.total, entry.mined);
			}
		} catch (IOException | RuntimeException ignored) {
		}
	}

	public boolean save(MinedDropTracker tracker) {
		Data data = new Data();
		data.entries = tracker.snapshot();
		try {
			Files.createDirectories(file.getParentFile().toPath());
			File pending = new File(file.getParentFile(), file.getName() + ".pending");
			Files.write(pending.toPath(), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
			try {
				Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (Exception unsupported) {
				try {
					Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception rejected) {
					Files.write(file.toPath(), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
					try {
						Files.deleteIfExists(pending.toPath());
					} catch (Exception ignored) {
					}
				}
			}
			tracker.saved();
			return true;
		} catch (IOException ignored) {
			return false;
		}
	}
}
