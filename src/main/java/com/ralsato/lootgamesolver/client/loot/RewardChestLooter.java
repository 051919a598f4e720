/*
 * Collects loot from up to four reward chests around a puzzle center, doing one step per tick.
 * Each tick finds chests near the center, moves or turns toward the current chest, opens it, scans
 * its slots into an ordered queue, and quick-moves stacks one at a time. A later tick checks that
 * each move actually happened. Looted chests are recorded per world and dimension so later passes
 * skip them, and a checkpoint file lets a paused run resume. When the inventory fills, the
 * backpack packer is handed this looter and works on its fields. start must run before tick, and
 * counters such as waiting and openWait spread each action over several ticks.
 */
package com.ralsato.lootgamesolver.client.loot;

import com.ralsato.lootgamesolver.client.AimHelper;
import com.ralsato.lootgamesolver.client.BaritoneInventoryBridge;
import com.ralsato.lootgamesolver.client.ClientHooks;
import com.ralsato.lootgamesolver.client.VisibleBlockInteraction;
import com.ralsato.lootgamesolver.client.storage.InventoryBaseline;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.explorer.Explorer;
import com.ralsato.lootgamesolver.explorer.excavation.MiningAimGate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiChest;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.util.WeightedRandomChestContent;
import net.minecraft.world.World;
import net.minecraftforge.common.ChestGenHooks;

public final class RewardChestLooter {
	/**
	 * Block positions {x, y, z} of known chests, at most four, in visiting order. Entries may be
	 * swapped so that a chest already in reach is handled next, and index points at the current
	 * one.
	 */
	public final List<int[]> chests = new ArrayList<int[]>();
	/**
	 * One entry for each non-empty slot of the chest last scanned, holding its chest index, slot
	 * and probability. It is rebuilt on every scan.
	 */
	public final List<RewardLootPolicy.Entry> discovered = new ArrayList<RewardLootPolicy.Entry>();
	/**
	 * The order RewardLootPolicy.ordered gives to discovered, walked by queueIndex. While
	 * collecting, each entry's chest field decides which chest index is worked on.
	 */
	public List<RewardLootPolicy.Entry> queue = new ArrayList<RewardLootPolicy.Entry>();
	/**
	 * Copies of stacks seen at scan time, keyed by slotKey. Before each move they are compared
	 * with the live slot, so a changed slot stops looting.
	 */
	public final Map<Long, ItemStack> scanned = new HashMap<Long, ItemStack>();
	/**
	 * Search center for chests. It may be replaced by a nearby cluster before any chest is known,
	 * while checkpointCenter keeps the value given to start.
	 */
	public int[] center;
	private int[] checkpointCenter;
	/**
	 * Viewpoint block the explorer is walking to for a clear line to the current chest; null when
	 * no such walk is pending.
	 */
	private int[] chestView;
	/**
	 * Viewpoints that gave no sight of the chest, passed on so they are not picked again. They are
	 * reset, together with the two counters below, whenever index changes to another chest.
	 */
	private final List<int[]> failedChestViews = new ArrayList<int[]>();
	private int failedViewChest = -1;
	private int failedViewRounds;
	/**
	 * Ticks since the last new chest was found, capped at 60. Collection ends only after 60 such
	 * ticks, so chests that load late still get looted.
	 */
	private int chestDiscoveryQuietTicks;
	private MiniGame gameType;
	public InventoryBaseline baseline;
	public MinedDropTracker minedDrops;
	/**
	 * ticks delays work until 30 ticks after start, and waiting is a number of ticks to skip.
	 * openWait counts ticks after a click, up to a retry. pendingSlot and pendingCount record the
	 * slot and stack size of the last quick-move.
	 */
	public int ticks, index, waiting, openWait, pendingSlot = -1, pendingCount, queueIndex;

	public int oldSlot = -1;
	public boolean active, opened, collecting, packing, packingOnly;
	/**
	 * Makes sure the final packing of leftover items is requested at most once per run.
	 */
	private boolean existingInventoryPackRequested;
	public final RewardBackpackPacker backpackPacker = new RewardBackpackPacker();

	public void setBaseline(InventoryBaseline value) {
		baseline = value;
	}

	public void setMinedDrops(MinedDropTracker value) {
		minedDrops = value;
	}

	/**
	 * Resets every per-run field and marks the looter active. A baseline is captured here only
	 * when none was set beforehand, so one given through setBaseline is kept. The position is
	 * cloned twice, because center can later be replaced while checkpointCenter must keep the
	 * original.
	 */
	public void start(Minecraft mc, int[] position, MiniGame type) {
		if (baseline == null)
			baseline = InventoryBaseline.capture(mc);
		center = position == null ? null : position.clone();
		checkpointCenter = center == null ? null : center.clone();
		chestView = null;
		failedChestViews.clear();
		failedViewChest = -1;
		failedViewRounds = 0;
		chestDiscoveryQuietTicks = 0;
		gameType = type;
		ticks = 0;
		index = 0;
		waiting = 0;
		pendingSlot = -1;
		openWait = 0;
		opened = false;
		collecting = false;
		packing = false;
		existingInventoryPackRequested = false;
		packingOnly = false;
		queueIndex = 0;
		oldSlot = -1;
		chestAim.reset();
		discovered.clear();
		queue.clear();
		scanned.clear();
		backpackPacker.reset();
		active = true;
		chests.clear();
		status = "Waiting for reward chests";
	}

	public boolean active() {
		return active;
	}

	public int[] expectedView() {
		return chestView == null ? null : chestView.clone();
	}

	/**
	 * True when some chest tile at the cluster's y sits exactly one block off along x or z
	 * (Manhattan distance 1, so diagonals do not count) and is not recorded as looted for this
	 * world and dimension.
	 */
	public boolean hasUncollectedCluster(Minecraft mc, int[] cluster) {
		if (mc == null || mc.field_71441_e == null || cluster == null)
			return false;
		String world = Explorer.worldIdentity(mc);
		int dimension = mc.field_71441_e.field_73011_w.field_76574_g;
		for (Object value : mc.field_71441_e.field_147482_g) {
			if (!(value instanceof TileEntityChest))
				continue;
			TileEntity tile = (TileEntity) value;
			if (tile.field_145848_d != cluster[1]
					|| Math.abs(tile.field_145851_c - cluster[0]) + Math.abs(tile.field_145849_e - cluster[2]) != 1)
				continue;
			if (!lootedChests.contains(world, dimension,
					new int[] { tile.field_145851_c, tile.field_145848_d, tile.field_145849_e }))
				return true;
		}
		return false;
	}

	/**
	 * Rounded horizontal distance from the player to the block center of the current chest, or to
	 * center once index has passed the list. Example: player at x 10.5, z 3.5 and chest at (13, _,
	 * 7) gives hypot(-3, -4) = 5.
	 */
	public int chestDistance(Minecraft mc) {
		if (mc == null || mc.field_71439_g == null)
			return 0;
		int[] pos = index < chests.size() ? chests.get(index) : center;
		if (pos == null)
			return 0;
		return (int) Math.round(
				Math.hypot(mc.field_71439_g.field_70165_t - pos[0] - 0.5D, mc.field_71439_g.field_70161_v - pos[2] - 0.5D));
	}

	/**
	 * Runs a packing-only pass: start with no center and UNKNOWN type, then tick only drives the
	 * packer. Returns false without resetting anything when there is no baseline or nothing to
	 * pack.
	 */
	public boolean startInventoryPacking(Minecraft mc) {
		if (baseline == null || !hasPackableItems(mc))
			return false;
		start(mc, null, MiniGame.UNKNOWN);
		packingOnly = true;
		packing = true;
		status = "Packing inventory";
		return true;
	}

	// Packs the chest index and slot into one map key.
	private static long slotKey(int chest, int slot) {
		// Example: chest 2, slot 5 gives 0x0000000200000005. The mask keeps a negative slot from
		// filling the upper 32 bits.
		return ((long) chest << 32) | (slot & 0xffffffffL);
	}

	private boolean isStandingOnChest(Minecraft mc, int[] chest) {
		return false;
	}

	/**
	 * completed() compares against the exact text set when all chests are done, so rewording that
	 * message changes what completed returns.
	 */
	public String status = "";

	public boolean completed() {
		return "Reward chests collected".equals(status);
	}

	public String status() {
		return status;
	}

	private final MiningAimGate chestAim = new MiningAimGate();
	private final LootedChestStore lootedChests = new LootedChestStore(
			new File(new File(Minecraft.func_71410_x().field_71412_D,
					"config/lootgamesolver"), "looted-chests.json"));
	private final PendingLootStore pendingLoot = new PendingLootStore(new File(
			new File(Minecraft.func_71410_x().field_71412_D, "config/lootgamesolver"),
			"pending-loot.json"));

	public PendingLootStore.Checkpoint pendingCheckpoint() {
		return pendingLoot.load();
	}

	/**
	 * Saves the world identity, dimension, original center and game type, then reloads and returns
	 * the stored checkpoint. Returns null without a world, without a run center, or when saving
	 * fails.
	 */
	public PendingLootStore.Checkpoint saveCheckpoint(Minecraft mc) {
		if (mc == null || mc.field_71441_e == null || checkpointCenter == null)
			return null;
		if (!pendingLoot.save(Explorer.worldIdentity(mc), mc.field_71441_e.field_73011_w.field_76574_g, checkpointCenter,
				gameType, true))
			return null;
		return pendingLoot.load();
	}

	public boolean clearCheckpoint() {
		return pendingLoot.clear();
	}

	public int[] rewardCenter() {
		return checkpointCenter == null ? null : checkpointCenter.clone();
	}

	/**
	 * Without an explorer, each axis turns by its error clamped to ±15 degrees and divided by
	 * 0.15; for example a 40 degree yaw error gives a turn of 15. True only when both errors,
	 * measured after the turn, are under 4 degrees.
	 */
	public static boolean turnToward(Minecraft mc, Explorer exploration, float targetYaw, float targetPitch) {
		if (exploration != null)
			exploration.look(targetYaw, targetPitch, true);
		else {
			float yawError = MathHelper.func_76142_g(targetYaw - mc.field_71439_g.field_70177_z);
			float pitchError = targetPitch - mc.field_71439_g.field_70125_A;
			float yawTurn = Math.max(-15.0F, Math.min(15.0F, yawError));
			float pitchTurn = Math.max(-15.0F, Math.min(15.0F, pitchError));
			mc.field_71439_g.func_70082_c(yawTurn / 0.15F, -pitchTurn / 0.15F);
		}
		float yawError = MathHelper.func_76142_g(targetYaw - mc.field_71439_g.field_70177_z);
		float pitchError = targetPitch - mc.field_71439_g.field_70125_A;
		return Math.abs(yawError) < 4.0F && Math.abs(pitchError) < 4.0F;
	}

	/**
	 * Stops the packer first, then closes a container screen only if this looter opened a chest or
	 * is packing, so a screen the user opened stays open. Other fields are left for the next
	 * start.
	 */
	public void cancel(Minecraft mc) {
		backpackPacker.cancel(mc, oldSlot);
		if ((opened || packing) && mc.field_71439_g != null && mc.field_71462_r instanceof GuiContainer)
			mc.field_71439_g.func_71053_j();
		active = false;
		opened = false;
	}

	public void tick(Minecraft mc, Explorer exploration) {
		if (!active || mc.field_71439_g == null || mc.field_71441_e == null)
			return;
		if (exploration != null)
			exploration.suspendUnrelatedRouteForRewards(mc, chestView);
		// While walking to a view, the current chest may be out of reach. If so, a later unlooted
		// chest already within reach is swapped into the current position. Once a chest is within
		// reach the walk is stopped.
		if (exploration != null && exploration.navigating() && chestView != null && index < chests.size()) {
			Vec3 eye = Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
					mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(), mc.field_71439_g.field_70161_v);
			MovingObjectPosition visible = RewardChestView.visibleChest(mc, eye, chests.get(index));
			// Reach is capped at 4 blocks, and all checks compare squared distances, so the limit
			// is 16.
			double maximumReach = Math.min(4.0D, mc.field_71442_b.func_78757_d());
			if ((visible == null || eye.func_72436_e(visible.field_72307_f) > maximumReach * maximumReach)
					&& !collecting) {
				for (int candidate = index + 1; candidate < chests.size(); candidate++) {
					if (lootedChests.contains(Explorer.worldIdentity(mc), mc.field_71441_e.field_73011_w.field_76574_g,
							chests.get(candidate)))
						continue;
					MovingObjectPosition immediate = RewardChestView.visibleChest(mc, eye, chests.get(candidate));
					if (immediate != null
							&& eye.func_72436_e(immediate.field_72307_f) <= maximumReach * maximumReach) {
						Collections.swap(chests, index, candidate);
						visible = immediate;
						break;
					}
				}
			}
			if (visible != null && eye.func_72436_e(visible.field_72307_f) <= maximumReach * maximumReach) {
				exploration.stopRewardView(mc);
				chestView = null;
			}
		}
		if (exploration != null && exploration.navigating()) {
			status = "Moving toward reward chests";
			return;
		}
		// The walk has ended. The view counts as failed if the player is more than 1.5 blocks away
		// (2.25 squared), or is there but still cannot see the chest. Either way it is cleared so
		// a new one is chosen.
		if (chestView != null) {
			Vec3 eye = Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
					mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(), mc.field_71439_g.field_70161_v);
			boolean arrivedAtView = mc.field_71439_g.func_70092_e(chestView[0] + 0.5D, chestView[1] + 1.0D,
					chestView[2] + 0.5D) <= 2.25D;
			if (arrivedAtView) {
				if (index < chests.size()
						&& RewardChestView.visibleChest(mc, eye, chests.get(index)) == null)
					failedChestViews.add(chestView);
				chestView = null;
			} else {
				failedChestViews.add(chestView);
				chestView = null;
			}
		}
		if (exploration != null)
			exploration.consumePuzzleCenterArrival();
		// Pending packer transfers and hotbar restores come before every other step, including the
		// end check of a packing-only run.
		if (backpackPacker.handleTransfer(mc, this))
			return;
		if (backpackPacker.handleHotbarRestore(mc, this))
			return;
		if (packingOnly) {
			if (packing)
				backpackPacker.tick(mc, exploration, this);
			else {
				active = false;
				status = "Inventory packing finished";
			}
			return;
		}
		if (center == null) {
			status = "Reward center unavailable";
			active = false;
			return;
		}
		// Chest work starts only once 30 ticks have reached this point.
		if (++ticks < 30)
			return;
		// The center may move to a nearby cluster only before any chest is known or visited.
		if (chests.isEmpty() && index == 0) {
			int[] cluster = ClientHooks.nearbyRewardCenter(mc, center);
			if (cluster != null)
				center = cluster;
		}
		if (discoverChests(mc))
			chestDiscoveryQuietTicks = 0;
		else if (chestDiscoveryQuietTicks < 60)
			chestDiscoveryQuietTicks++;
		if (chests.isEmpty()) {
			status = "Waiting for reward chests";
			return;
		}
		if (packing) {
			backpackPacker.tick(mc, exploration, this);
			return;
		}
		// Skips chests already recorded as looted, except in the middle of collecting one.
		while (!collecting && index < chests.size() && lootedChests.contains(Explorer.worldIdentity(mc),
				mc.field_71441_e.field_73011_w.field_76574_g, chests.get(index)))
			index++;
		// All chests are done. Wait for 60 quiet ticks, then request one pass packing leftovers,
		// then report completion. The checkpoint is cleared only if it matches this run's world,
		// dimension and original center.
		if (!collecting && index >= chests.size()) {
			if (chestDiscoveryQuietTicks < 60) {
				status = "Checking for remaining reward chests";
				return;
			}
			if (opened && mc.field_71462_r instanceof GuiChest)
				mc.field_71439_g.func_71053_j();
			opened = false;
			if (!existingInventoryPackRequested && hasPackableItems(mc)) {
				existingInventoryPackRequested = true;
				packing = true;
				backpackPacker.packOpening = false;
				backpackPacker.packMoved = false;
				backpackPacker.backpackSlot = -1;
				Arrays.fill(backpackPacker.backpackTried, false);
				Arrays.fill(backpackPacker.slotRejectedForCurrentBag, false);
				status = "Packing leftover inventory items";
				return;
			}
			status = "Reward chests collected";
			PendingLootStore.Checkpoint checkpoint = pendingLoot.load();
			if (checkpoint != null && checkpoint.world.equals(Explorer.worldIdentity(mc))
					&& checkpoint.dimension == mc.field_71441_e.field_73011_w.field_76574_g
					&& Arrays.equals(checkpoint.center, checkpointCenter))
				pendingLoot.clear();
			active = false;
			return;
		}
		if (collecting) {
			// The queue is exhausted. The open chest must be fully empty before it is marked. Any
			// item left sets collecting false, so the next tick rescans it and builds a new queue.
			if (queueIndex >= queue.size()) {
				if (opened && mc.field_71462_r instanceof GuiChest) {
					if (!(mc.field_71439_g.field_71070_bA instanceof ContainerChest)) {
						status = "Rechecking reward chest";
						collecting = false;
						return;
					}
					IInventory checked = ((ContainerChest) mc.field_71439_g.field_71070_bA)
							.func_85151_d();
					for (int slot = 0; slot < checked.func_70302_i_(); slot++)
						if (checked.func_70301_a(slot) != null) {
							collecting = false;
							status = "Checking remaining items";
							return;
						}
					// If marking fails, the chest stays current and the same check runs again next
					// tick.
					if (!lootedChests.mark(Explorer.worldIdentity(mc), mc.field_71441_e.field_73011_w.field_76574_g,
							chests.get(index))) {
						status = "Could not save chest progress";
						return;
					}
					mc.field_71439_g.func_71053_j();
					opened = false;
					collecting = false;
					index++;
					openWait = 0;
					waiting = 2;
					status = "Chest collected";
					return;
				}
				status = "Rechecking reward chest";
				collecting = false;
				return;
			}
			// The queue entry decides the chest. If a different chest is open, it is closed and
			// the loop waits two ticks before working on the new one.
			int nextChest = queue.get(queueIndex).chest;
			if (opened && index != nextChest && mc.field_71462_r instanceof GuiChest) {
				mc.field_71439_g.func_71053_j();
				opened = false;
				openWait = 0;
				waiting = 2;
			}
			index = nextChest;
		}
		if (waiting > 0) {
			waiting--;
			return;
		}
		int[] pos = chests.get(index);
		if (failedViewChest != index) {
			failedViewChest = index;
			failedChestViews.clear();
			failedViewRounds = 0;
		}
		if (mc.field_71462_r instanceof GuiChest && opened
				&& mc.field_71439_g.field_71070_bA instanceof ContainerChest) {
			ContainerChest container = (ContainerChest) mc.field_71439_g.field_71070_bA;
			IInventory chest = container.func_85151_d();
			// Only a 27-slot screen whose position still holds a chest tile is looted. Anything
			// else closes the screen and waits 5 ticks.
			if (chest.func_70302_i_() != 27
					|| !(mc.field_71441_e.func_147438_o(pos[0], pos[1], pos[2]) instanceof TileEntityChest)) {
				mc.field_71439_g.func_71053_j();
				opened = false;
				openWait = 0;
				waiting = 5;
				status = "Unexpected chest screen; looting paused";
				return;
			}
			// The first tick with the screen open only scans. Moves begin on the next tick.
			if (!collecting) {
				discovered.clear();
				for (int slot = 0; slot < chest.func_70302_i_(); slot++) {
					ItemStack observed = chest.func_70301_a(slot);
					if (observed != null) {
						discovered.add(new RewardLootPolicy.Entry(index, slot,
								probability(mc, observed, pos)));
						scanned.put(slotKey(index, slot), observed.func_77946_l());
					}
				}
				queue = RewardLootPolicy.ordered(discovered);
				queueIndex = 0;
				collecting = true;
				return;
			}
			// Check of the last move. An empty slot or a smaller count means it worked. Example:
			// 44 left of 64 means a partial move, so the same entry is tried again next tick. An
			// empty slot advances the queue.
			if (pendingSlot >= 0) {
				ItemStack after = chest.func_70301_a(pendingSlot);
				if (after == null || after.field_77994_a < pendingCount) {
					pendingSlot = -1;
					Arrays.fill(backpackPacker.backpackTried, false);
					if (after != null)
						return;
					queueIndex++;
				} else {
					// A negative result from func_70447_i is read as having no free slot. The loot
					// then either goes to packing or stops with a checkpoint saved.
					boolean inventoryHasSpace = mc.field_71439_g.field_71071_by.func_70447_i() >= 0;
					if (!inventoryHasSpace && hasPackableItems(mc)) {
						mc.field_71439_g.func_71053_j();
						opened = false;
						pendingSlot = -1;
						packing = true;
						backpackPacker.packOpening = false;
						backpackPacker.packMoved = false;
						backpackPacker.backpackSlot = -1;
						status = "Moving collected rewards into a backpack";
						return;
					}
					if (!inventoryHasSpace) {
						mc.field_71439_g.func_71053_j();
						opened = false;
						pendingSlot = -1;
						active = false;
						status = "Inventory and backpacks full; rewards remain in chest";
						saveCheckpoint(mc);
						return;
					}
					// Free space but nothing moved: this entry is skipped.
					queueIndex++;
					pendingSlot = -1;
					return;
				}
			}
			// The queue has moved to another chest or run out, so close this one and wait. The
			// collecting branch then picks the next chest.
			if (queueIndex >= queue.size() || queue.get(queueIndex).chest != index) {
				mc.field_71439_g.func_71053_j();
				opened = false;
				openWait = 0;
				waiting = 4;
				return;
			}
			int best = queue.get(queueIndex).slot;
			// Entries whose slot is out of range or already empty are skipped.
			if (best < 0 || best >= chest.func_70302_i_() || chest.func_70301_a(best) == null) {
				queueIndex++;
				return;
			}
			ItemStack stack = chest.func_70301_a(best);
			ItemStack expected = scanned.get(slotKey(index, best));
			// Any difference in item or tag from the scanned copy cancels the whole run.
			if (expected == null || !expected.func_77969_a(stack)
					|| !ItemStack.func_77970_a(expected, stack)) {
				status = "Reward chest changed; looting stopped";
				cancel(mc);
				return;
			}
			int beforeCount = stack.field_77994_a;
			// A failed quick-move leaves pendingSlot unset, so the same slot is tried again next
			// tick.
			if (!BaritoneInventoryBridge.quickMove(mc, best)) {
				status = "Reward transfer unavailable";
				return;
			}
			pendingSlot = best;
			pendingCount = beforeCount;
			waiting = 2;
			status = "Collecting reward items";
			return;
		}
		// Another open screen blocks interaction until it is closed.
		if (mc.field_71462_r != null) {
			status = "Close the open screen to collect rewards";
			return;
		}
		// A click was sent but the screen has not appeared. After 40 ticks opened is cleared so
		// the chest is clicked again.
		if (opened) {
			openWait++;
			if (openWait > 40) {
				status = "Retrying reward chest";
				opened = false;
				openWait = 0;
			}
			return;
		}
		double maximumReach = Math.min(4.0D, mc.field_71442_b.func_78757_d());
		Vec3 eye = Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
				mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(), mc.field_71439_g.field_70161_v);
		MovingObjectPosition hit = RewardChestView.visibleChest(mc, eye, pos);
		if (hit != null && eye.func_72436_e(hit.field_72307_f) <= maximumReach * maximumReach) {
			double hitX = hit.field_72307_f.field_72450_a - eye.field_72450_a;
			double hitY = hit.field_72307_f.field_72448_b - eye.field_72448_b;
			double hitZ = hit.field_72307_f.field_72449_c - eye.field_72449_c;
			// When the hit point is within 0.05 blocks horizontally, yaw is left as it is, because
			// the direction would be undefined.
			float targetYaw = Math.hypot(hitX, hitZ) < 0.05D
					? mc.field_71439_g.field_70177_z
					: AimHelper.calculateYaw(hitX, hitZ);
			float targetPitch = AimHelper.calculatePitch(hitX, hitY, hitZ);
			if (!turnToward(mc, exploration, targetYaw, targetPitch)) {
				chestAim.reset();
				status = "Facing reward chest";
				return;
			}
			Vec3 look = mc.field_71439_g.func_70676_i(1.0F);
			MovingObjectPosition aimed = mc.field_71441_e.func_72933_a(eye,
					eye.func_72441_c(look.field_72450_a * maximumReach, look.field_72448_b * maximumReach,
							look.field_72449_c * maximumReach));
			MovingObjectPosition crosshair = mc.field_71476_x;
			// The block counts as visible only when the camera entity is the player and either
			// VisibleBlockInteraction matches or the ray along the look vector hits this block
			// within reach.
			boolean visible = mc.field_71451_h == mc.field_71439_g
					&& (VisibleBlockInteraction.matches(crosshair, aimed, eye, pos[0], pos[1], pos[2],
							maximumReach)
							|| aimed != null && aimed.field_72311_b == pos[0] && aimed.field_72312_c == pos[1]
									&& aimed.field_72309_d == pos[2] && eye.func_72436_e(aimed.field_72307_f) <= maximumReach
											* maximumReach);
			// The click target is the crosshair hit on this block if there is one, then the look
			// ray hit, and otherwise the hit from visibleChest.
			MovingObjectPosition clickTarget = crosshair != null && crosshair.field_72311_b == pos[0]
					&& crosshair.field_72312_c == pos[1] && crosshair.field_72309_d == pos[2]
					? crosshair
					: aimed != null && aimed.field_72311_b == pos[0] && aimed.field_72312_c == pos[1] && aimed.field_72309_d == pos[2]
							? aimed
							: hit;
			float yawError = MathHelper.func_76142_g(targetYaw - mc.field_71439_g.field_70177_z);
			float pitchError = targetPitch - mc.field_71439_g.field_70125_A;
			// The tolerance of 4.5 degrees is wider than the 4 in turnToward, so slight drift
			// after turning still passes.
			if (!visible || eye.func_72436_e(clickTarget.field_72307_f) > maximumReach * maximumReach
					|| Math.abs(yawError) > 4.5F || Math.abs(pitchError) > 4.5F) {
				status = "Facing reward chest";
				return;
			}
			if (mc.field_71439_g.func_70093_af()) {
				status = "Release sneak to open reward chest";
				return;
			}
			// The arm swings whether or not the interaction succeeded.
			boolean direct = mc.field_71442_b.func_78760_a(mc.field_71439_g, mc.field_71441_e,
					mc.field_71439_g.func_70694_bm(), pos[0], pos[1], pos[2], clickTarget.field_72310_e,
					clickTarget.field_72307_f);
			mc.field_71439_g.func_71038_i();
			if (!direct) {
				status = "Chest interaction unavailable";
				return;
			}
			chestAim.reset();
			if (exploration != null)
				exploration.clearAim();
			// opened is set before the screen appears. The openWait retry covers a click that
			// produced no screen.
			opened = true;
			waiting = 4;
			status = "Opening reward chest";
			return;
		}
		// The current chest is out of reach, so a later unlooted chest within reach is swapped in
		// and handled next tick.
		if (!collecting) {
			for (int candidate = index + 1; candidate < chests.size(); candidate++) {
				MovingObjectPosition immediate = RewardChestView.visibleChest(mc, eye, chests.get(candidate));
				if (immediate != null && eye.func_72436_e(immediate.field_72307_f) <= maximumReach * maximumReach
						&& !lootedChests.contains(Explorer.worldIdentity(mc),
								mc.field_71441_e.field_73011_w.field_76574_g, chests.get(candidate))) {
					Collections.swap(chests, index, candidate);
					status = "Opening a visible reward chest";
					return;
				}
			}
		}
		// Otherwise walk to a new viewpoint, with six ticks between attempts.
		if (exploration != null && moveToChestView(mc, exploration, pos, center, failedChestViews))
			status = "Moving toward reward chests";
		else if (active)
			status = "Finding a clear view of the reward chest";
		waiting = 6;
	}

	/**
	 * Adds unknown chests within horizontal Manhattan distance 3 and vertical distance 5 of
	 * center, until four are known. Example: center (0,64,0) and chest (1,62,-2) gives 1+2=3 and
	 * 2, so it is added. Returns whether any chest was added.
	 */
	private boolean discoverChests(Minecraft mc) {
		boolean added = false;
		for (Object value : mc.field_71441_e.field_147482_g)
			if (value instanceof TileEntityChest && chests.size() < 4) {
				TileEntity tile = (TileEntity) value;
				if (Math.abs(tile.field_145851_c - center[0]) + Math.abs(tile.field_145849_e - center[2]) <= 3
						&& Math.abs(tile.field_145848_d - center[1]) <= 5) {
					boolean known = false;
					for (int[] old : chests)
						if (old[0] == tile.field_145851_c && old[1] == tile.field_145848_d && old[2] == tile.field_145849_e) {
							known = true;
							break;
						}
					if (!known) {
						chests.add(new int[] { tile.field_145851_c, tile.field_145848_d, tile.field_145849_e });
						added = true;
					}
				}
			}
		return added;
	}

	/**
	 * failedViewRounds grows on each null view and resets only when the chest changes. The sixth
	 * failure pauses the run, saves a checkpoint and tells the player in chat.
	 */
	private boolean moveToChestView(Minecraft mc, Explorer exploration, int[] chest, int[] roomCenter,
			List<int[]> failedViews) {
		chestView = RewardChestView.findAndMove(mc, exploration, chest, roomCenter, failedViews);
		if (chestView == null && ++failedViewRounds >= 6) {
			boolean saved = saveCheckpoint(mc) != null;
			active = false;
			status = "Reward chest unreachable; collection paused";
			mc.field_71439_g.func_145747_a(new ChatComponentText("\u00a7e[LootGameSolver] Could not reach a reward chest."
					+ (saved
							? " Rewards saved; use /lgs resumeLoot after clearing the route."
							: " Could not save the reward checkpoint.")));
		}
		return chestView != null;
	}

	public boolean hasPackableItems(Minecraft mc) {
		return backpackPacker.hasPackableItems(mc, baseline, minedDrops);
	}

	public boolean isPackable(Minecraft mc, int slotIndex, ItemStack stack) {
		return backpackPacker.isPackable(mc, slotIndex, stack, baseline, minedDrops);
	}

	/**
	 * NaN unless func_71356_B is true, the chest has a stage, and the game type maps to a rewards
	 * field. The loot table name is read from the LootGames config by reflection, and its items
	 * are fetched with a fixed seed. Any reflective or runtime failure gives NaN.
	 */
	private double probability(Minecraft mc, ItemStack stack, int[] chest) {
		if (!mc.func_71356_B())
			return Double.NaN;
		int dx = chest[0] - center[0], dz = chest[2] - center[2];
		int stage = stageAt(dx, dz);
		if (stage == 0 || gameType == null)
			return Double.NaN;
		String field = gameType == MiniGame.GAME_OF_LIGHT ? "rewardsGol"
				: gameType == MiniGame.MINESWEEPER ? "rewardsMinesweeper"
						: gameType == MiniGame.SUDOKU ? "rewardsSudoku" : null;
		if (field == null)
			return Double.NaN;
		try {
			Class<?> configs = Class.forName("ru.timeconqueror.lootgames.common.config.LGConfigs");
			Object rewards = configs.getField("REWARDS").get(null);
			Object stages = rewards.getClass().getField(field).get(rewards);
			Object reward = stages.getClass().getMethod("getStage" + stage).invoke(stages);
			String table = (String) reward.getClass().getMethod("getLootTable", World.class)
					.invoke(reward, mc.field_71441_e);
			WeightedRandomChestContent[] entries = ChestGenHooks.getItems(table,
					new Random(0L));
			return RewardWeighting.probability(stack, entries);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return Double.NaN;
		}
	}

	// Reward stage of a chest by its offset from the puzzle center; 0 when not a reward position.
	public static int stageAt(int dx, int dz) {
		// Offsets (0,-1), (1,0), (0,1) and (-1,0) give stages 1 to 4. Example: chest (5,_,9) with
		// center (5,_,10) gives dx 0, dz -1, so stage 1.
		return dx == 0 && dz == -1 ? 1 : dx == 1 && dz == 0 ? 2 : dx == 0 && dz == 1 ? 3 : dx == -1 && dz == 0 ? 4 : 0;
	}
}
