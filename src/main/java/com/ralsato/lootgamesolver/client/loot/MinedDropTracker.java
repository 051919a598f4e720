/*
 * Tracks, for each distinct item kind seen in a 36-slot inventory array, the last counted total
 * and how much of it was gained while mining. observe is called repeatedly with fresh arrays and
 * updates those counts. fullyTracked and containsTracked then decide, slot by slot, whether a
 * stack consists of mined items. snapshot and restore carry the counts to and from MinedDropStore,
 * and the dirty flag tells callers when a save is due.
 */
package com.ralsato.lootgamesolver.client.loot;

import com.ralsato.lootgamesolver.client.storage.InventoryProtection;
import com.ralsato.lootgamesolver.client.storage.TrashPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;

public final class MinedDropTracker {
	private static final class Entry {
		final ItemStack item;
		/**
		 * previous is the item's total at the last observe; mined is the part of that total
		 * counted as mined, kept between 0 and previous.
		 */
		int previous;
		int mined;
		Entry(ItemStack item) {
			this.item = item.func_77946_l();
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private boolean initialized;
	private boolean dirty;

	public static final class SavedEntry {
		String item;
		int metadata;
		int total;
		int mined;
	}

	public List<SavedEntry> snapshot() {
		List<SavedEntry> result = new ArrayList<SavedEntry>();
		for (Entry entry : entries) if (entry.mined > 0) {
			String id = Item.field_150901_e.func_148750_c(entry.item.func_77973_b());
			if (id == null) continue;
			SavedEntry saved = new SavedEntry(); saved.item = id; saved.metadata = entry.item.func_77960_j(); saved.total = entry.previous; saved.mined = entry.mined; result.add(saved);
		}
		return result;
	}

	public void restore(ItemStack item, int total, int mined) {
		if (item == null || total <= 0 || mined <= 0 || mined > total) return;
		if (find(item) != null) return;
		Entry entry = new Entry(item);
		// Setting initialized makes the next observe count increases from the restored total
		// instead of treating the inventory as a fresh baseline.
		entry.previous = total; entry.mined = mined; entries.add(entry); initialized = true;
	}

	public boolean dirty() { return dirty; }
	public void saved() { dirty = false; }

	public static ItemStack[] inventory(Minecraft client) {
		ItemStack[] result = new ItemStack[36];
		if (client == null || client.field_71439_g == null) return result;
		for (int i = 0; i < result.length; i++) result[i] = client.field_71439_g.field_71071_by.func_70301_a(i);
		return result;
	}

	public static boolean eligible(ItemStack item) {
		if (item == null || item.func_77942_o() || item.func_82837_s() || InventoryProtection.essential(item)) return false;
		String id = Item.field_150901_e.func_148750_c(item.func_77973_b());
		return item.func_77973_b() instanceof ItemBlock || TrashPolicy.isOreOrDust(item, id);
	}

	public void clear() {
		entries.clear();
		initialized = false;
		dirty = false;
	}

	public void observe(ItemStack[] inventory, boolean mining, Predicate<ItemStack> eligible) {
		for (ItemStack item : inventory) {
			if (item == null) continue;
			if (find(item) == null) entries.add(new Entry(item));
		}
		for (Entry entry : entries) {
			int previous = entry.previous;
			int current = count(inventory, entry.item);
			int oldMined = entry.mined;
			// Gains count only after the first observe, while mining, and for eligible items. Any
			// loss is taken from the mined part first. Example: previous 10, mined 4 and current 7
			// give mined 1.
			if (initialized && mining && current > previous && eligible.test(entry.item)) entry.mined += current - previous;
			if (current < previous) entry.mined = Math.max(0, entry.mined - (previous - current));
			entry.mined = Math.min(entry.mined, current);
			entry.previous = current;
			if (oldMined != entry.mined || (entry.mined > 0 && previous != current)) dirty = true;
		}
		initialized = true;
	}

	public boolean fullyTracked(ItemStack[] inventory, int slot) {
		if (slot < 0 || slot >= inventory.length || inventory[slot] == null) return false;
		ItemStack stack = inventory[slot];
		Entry entry = find(stack);
		if (entry == null) return false;
		int unmined = Math.max(0, count(inventory, stack) - entry.mined);
		// Mined units are assumed to fill the last matching slots, so earlier slots use up the
		// unmined remainder. Example: with three slots of 64 and mined 100, 92 are unmined. Slot 2
		// sees 92 - 128 <= 0 and is fully tracked; slot 1 sees 28 and is not.
		for (int i = 0; i < slot; i++) if (matches(inventory[i], stack)) unmined -= inventory[i].field_77994_a;
		return unmined <= 0 && entry.mined >= stack.field_77994_a;
	}

	public boolean containsTracked(ItemStack[] inventory, int slot) {
		if (slot < 0 || slot >= inventory.length || inventory[slot] == null) return false;
		ItemStack stack = inventory[slot];
		Entry entry = find(stack);
		if (entry == null || entry.mined == 0) return false;
		int unmined = Math.max(0, count(inventory, stack) - entry.mined);
		for (int i = 0; i < slot; i++) if (matches(inventory[i], stack)) unmined -= inventory[i].field_77994_a;
		// True when at least part of this slot lies beyond the unmined remainder. In the example,
		// slot 1 qualifies (28 < 64) but slot 0 (92) does not.
		return unmined < stack.field_77994_a;
	}

	private Entry find(ItemStack item) {
		for (Entry entry : entries) if (matches(entry.item, item)) return entry;
		return null;
	}

	private static int count(ItemStack[] inventory, ItemStack target) {
		int result = 0;
		for (ItemStack item : inventory) if (matches(item, target)) result += item.field_77994_a;
		return result;
	}

	private static boolean matches(ItemStack item, ItemStack target) {
		return item != null && target != null && item.func_77969_a(target) && ItemStack.func_77970_a(item, target);
	}
}
