/*
 * Holds at most one checkpoint in a small JSON file: a world, a dimension, a three-element center
 * and a MiniGame. save consults load so that it does not replace a different chest's checkpoint
 * unless overwrite is set. It writes through a .pending file with the same move fallbacks as the
 * other stores, and clear makes later loads return null.
 */
package com.ralsato.lootgamesolver.client.loot;

import com.google.gson.Gson;
import com.ralsato.lootgamesolver.core.MiniGame;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public final class PendingLootStore {
	private final File file;

	public static final class Checkpoint {
		public String world;
		public int dimension;
		public int[] center;
		public MiniGame game;
	}

	public PendingLootStore(File file) { this.file = file; }

	public boolean save(String world, int dimension, int[] center, MiniGame game) {
		return save(world, dimension, center, game, false);
	}

	public boolean save(String world, int dimension, int[] center, MiniGame game, boolean overwrite) {
		if (world == null || center == null || center.length != 3) return false;
		Checkpoint existing = load();
		// Without overwrite, saving goes ahead only when there is no valid checkpoint or the
		// existing one names the same world, dimension and center.
		if (!overwrite && existing != null && (!world.equals(existing.world)
				|| dimension != existing.dimension || !Arrays.equals(center, existing.center))) {
			return false; // keep the checkpoint of a different chest unless overwriting is requested
		}
		Checkpoint checkpoint = new Checkpoint();
		checkpoint.world = world;
		checkpoint.dimension = dimension;
		checkpoint.center = center.clone();
		// A null game is stored as MiniGame.UNKNOWN, just as load fills in records that lack one.
		checkpoint.game = game == null ? MiniGame.UNKNOWN : game;
		try {
			Files.createDirectories(file.getParentFile().toPath());
			File pending = new File(file.getParentFile(), file.getName() + ".pending");
			Files.write(pending.toPath(), new Gson().toJson(checkpoint).getBytes(StandardCharsets.UTF_8));
			try {
				Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (Exception atomicUnsupported) {
				try {
					Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception replaceRejected) {
					Files.write(file.toPath(), new Gson().toJson(checkpoint).getBytes(StandardCharsets.UTF_8));
					try {
						Files.deleteIfExists(pending.toPath());
					} catch (Exception ignored) {
					}
				}
			}
			return true;
		} catch (IOException ignored) {
			return false;
		}
	}

	public Checkpoint load() {
		// A missing file, or one larger than 16,384 bytes, counts as no checkpoint.
		if (!file.isFile() || file.length() > 16_384L) return null;
		try {
			// Incomplete records are treated as absent.
			Checkpoint checkpoint = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Checkpoint.class);
			if (checkpoint == null || checkpoint.world == null || checkpoint.center == null || checkpoint.center.length != 3) return null;
			if (checkpoint.game == null) checkpoint.game = MiniGame.UNKNOWN;
			return checkpoint;
		} catch (IOException | RuntimeException ignored) {
			return null;
		}
	}

	public boolean clear() {
		try {
			// Writing the JSON literal null makes load parse a null checkpoint and return null. A
			// missing file is left missing and still counts as cleared.
			if (file.exists()) Files.write(file.toPath(), "null".getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException ignored) {
			return false;
		}
	}
}
