/*
 * Moves loot from the player's inventory into a list of marked storage targets, trying the nearest
 * loaded target first, one step per call to tick. Each tick moves through the phases in order: a
 * pending navigation approach, then a running VerifiedStorageTransfer, then waiting for the
 * container screen to open, and finally choosing, aiming at and opening the next target. State
 * kept between ticks (attempted flags, aim and approach counters, the swapped hotbar slot and the
 * item types each target rejected) decides what is tried next. A caller that abandons the deposit
 * should call cancel so navigation stops and the hotbar selection is put back.
 */
package com.ralsato.lootgamesolver.client.storage;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.client.VisibleBlockInteraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.block.BlockChest;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityMinecartChest;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.inventory.InventoryLargeChest;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public final class MarkedStorageDeposit {
    /**
     * Target specs, parsed again by StorageTarget.parse on every selection pass; the array is
     * cloned so later changes by the caller do not affect this deposit.
     */
    private final String[] targets;
    private final World world;
    private final StorageLootLedger ledger;
    private final InventoryBaseline baseline;
    /**
     * Item types each target refused, keyed by the target spec string; rejectedCurrentBatch reads
     * it to skip targets that would refuse everything that is left.
     */
    private final Map<String, List<ItemStack>> rejectedTypesByTarget;
    /**
     * One flag per target, set when the target is chosen; cleared again while aiming is in
     * progress and after a completed approach, so that target can be picked once more.
     */
    private final boolean[] attempted;
    /**
     * Stays -1 until a target is first chosen, which is why every use checks it against the array
     * bounds.
     */
    private int currentTargetIndex = -1;
    /**
     * wait counts ticks spent waiting for the container screen (limit 40); oldSlot is the hotbar
     * selection before a swap, or -1 when no swap is pending; moved adds up what finished
     * transfers report.
     */
    private int wait, oldSlot = -1, moved;
    private StorageTarget opening, approach;
    private final BaritoneNavigationBridge navigation = new BaritoneNavigationBridge();
    /**
     * approachTicks caps one navigation run at 400 ticks; approachRetries counts approaches for
     * the target in lastApproachIndex and restarts from zero when a different target is
     * approached.
     */
    private int approachTicks, approachRetries, lastApproachIndex = -1;
    /**
     * The target currently being turned toward and how many ticks the aim has taken, capped at 20.
     */
    private int aimIndex = -1, aimTicks;
    private IInventory inventory;
    private VerifiedStorageTransfer transfer;

    public enum Result { WORKING, DONE, FULL_OR_UNAVAILABLE, FAILED }

    public MarkedStorageDeposit(Minecraft mc, String[] targets, StorageLootLedger ledger,
                                InventoryBaseline baseline) {
        // With no shared map, rejected types are remembered only by this instance.
        this(mc, targets, ledger, baseline, new HashMap<>());
    }

    public MarkedStorageDeposit(Minecraft mc, String[] targets, StorageLootLedger ledger,
                                InventoryBaseline baseline,
                                Map<String, List<ItemStack>> rejectedTypesByTarget) {
        world = mc.field_71441_e;
        this.targets = targets.clone();
        this.ledger = ledger;
        this.baseline = baseline;
        // A supplied map is used as is rather than copied, so rejections recorded here are also
        // seen by the caller and by any other instance given the same map.
        this.rejectedTypesByTarget = rejectedTypesByTarget != null
                ? rejectedTypesByTarget
                : new HashMap<>();
        attempted = new boolean[this.targets.length];
    }

    public Result tick(Minecraft mc) {
        // Any failed precondition ends the whole deposit with FAILED, including a world that
        // differs from the one captured in the constructor.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e != world || mc.field_71442_b == null
                || mc.field_71439_g.field_71071_by.func_70445_o() != null
                || mc.field_71439_g.field_70737_aN > 0) return Result.FAILED;
        if (approach != null) {
            // An approach is abandoned once any screen opens, after 400 ticks, or as soon as any
            // of the four checked key bindings is down.
            if (mc.field_71462_r != null || ++approachTicks > 400
                    || GameSettings.func_100015_a(mc.field_71474_y.field_74351_w)
                    || GameSettings.func_100015_a(mc.field_71474_y.field_74368_y)
                    || GameSettings.func_100015_a(mc.field_71474_y.field_74370_x)
                    || GameSettings.func_100015_a(mc.field_71474_y.field_74366_z)) {
                return Result.FAILED;
            }
            if (navigation.state() == BaritoneNavigationBridge.State.RUNNING) return Result.WORKING;
            // Whether navigation finished is read before stop is called, because stop ends the
            // run.
            boolean approached = navigation.completed();
            navigation.stop();
            approach = null;
            // A completed approach lets the same target be tried again, a limited number of times.
            if (approached && ++approachRetries <= 2
                    && currentTargetIndex >= 0
                    && currentTargetIndex < attempted.length) {
                attempted[currentTargetIndex] = false;
            }
        }
        // A finished transfer closes the container screen and clears its state. DONE ends the
        // deposit; FULL_OR_REJECTED records the refused types for this target and returns WORKING,
        // so the next tick picks another target.
        if (transfer != null) {
            VerifiedStorageTransfer.Result result = transfer.tick(mc);
            if (result == VerifiedStorageTransfer.Result.WORKING) return Result.WORKING;
            if (result == VerifiedStorageTransfer.Result.FAILED) return Result.FAILED;
            if (result == VerifiedStorageTransfer.Result.FULL_OR_REJECTED
                    && currentTargetIndex >= 0
                    && currentTargetIndex < targets.length) {
                rememberRejectedTypes(targets[currentTargetIndex], transfer.rejectedTypes());
            }
            moved += transfer.moved();
            mc.field_71439_g.func_71053_j();
            transfer = null;
            inventory = null;
            return result == VerifiedStorageTransfer.Result.DONE ? Result.DONE : Result.WORKING;
        }
        if (opening != null) {
            // Works out which inventory the open container really shows: the marked inventory, a
            // large chest that contains it, a vanilla chest view of it, or a Binnie machine
            // inventory that matches it.
            if (mc.field_71462_r instanceof GuiContainer) {
                IInventory opened = inventory;
                if (mc.field_71439_g.field_71070_bA instanceof ContainerChest) {
                    IInventory chest = ((ContainerChest) mc.field_71439_g.field_71070_bA).func_85151_d();
                    if (chest instanceof InventoryLargeChest
                            && ((InventoryLargeChest) chest).func_90010_a(inventory)) {
                        opened = chest;
                    } else if (vanillaChestView(mc, opening, inventory, chest)) {
                        opened = chest;
                    }
                }
                IInventory binnieWindowInv = null;
                BinnieCompartmentAdapter binnie =
                        BinnieCompartmentAdapter.detect(mc.field_71439_g.field_71070_bA);
                if (binnie != null) {
                    IInventory machineInv = binnie.getMachineInventory();
                    if (machineInv != null && (machineInv == inventory
                            || opening.loadedInventory(mc) == machineInv)) {
                        opened = machineInv;
                    }
                    binnieWindowInv = binnie.getWindowInventory();
                }
                boolean matching = false;
                // Every slot must belong to the chosen inventory, the player's own inventory or
                // the Binnie window inventory; a slot from any other inventory fails the deposit,
                // so items only go where the target resolved to.
                for (Object o : mc.field_71439_g.field_71070_bA.field_75151_b) {
                    IInventory inv = ((Slot) o).field_75224_c;
                    if (inv == opened) matching = true;
                    else if (inv != mc.field_71439_g.field_71071_by
                            && !(binnieWindowInv != null && inv == binnieWindowInv)) {
                        return Result.FAILED;
                    }
                }
                // The target is resolved again to confirm it still maps to the same inventory
                // object that was clicked.
                if (!matching || opening.loadedInventory(mc) != inventory) return Result.FAILED;
                transfer = new VerifiedStorageTransfer(mc.field_71439_g.field_71070_bA, opened,
                        ledger, baseline);
                opening = null;
                restoreSlot(mc);
                return Result.WORKING;
            }
            // Any screen other than a container is a failure. Otherwise the deposit waits up to 40
            // ticks; after that it gives up on this target, which stays attempted, and falls
            // through to choose another.
            if (mc.field_71462_r != null) return Result.FAILED;
            if (++wait < 40) return Result.WORKING;
            opening = null; inventory = null;
            restoreSlot(mc);
        }
        if (mc.field_71462_r != null || mc.field_71439_g.field_71070_bA != mc.field_71439_g.field_71069_bz) {
            return Result.FAILED;
        }
        // Each pass marks the chosen target attempted before any continue, so the loop ends after
        // at most targets.length passes. Aiming in progress is the one case that clears the flag,
        // and it returns right away.
        while (true) {
            int best = -1;
            double bestSq = Double.MAX_VALUE;
            StorageTarget target = null;
            double[] pos = null;
            IInventory resolvedInventory = null;
            // Skips attempted targets, targets that would refuse the whole current batch,
            // unparseable specs and targets whose inventory or position is not loaded; keeps the
            // one with the smallest squared distance.
            for (int i = 0; i < targets.length; i++) {
                if (attempted[i] || rejectedCurrentBatch(targets[i], mc)) continue;
                StorageTarget candidate = StorageTarget.parse(targets[i]);
                if (candidate == null) continue;
                IInventory resolved = candidate.loadedInventory(mc);
                double[] loc = candidate.loadedPosition(mc);
                if (resolved == null || loc == null) continue;
                double sq = mc.field_71439_g.func_70092_e(loc[0], loc[1], loc[2]);
                if (sq < bestSq) {
                    best = i; target = candidate; pos = loc; resolvedInventory = resolved; bestSq = sq;
                }
            }
            if (best < 0) return Result.FULL_OR_UNAVAILABLE;
            attempted[best] = true;
            currentTargetIndex = best;
            // 6.25 is 2.5 blocks squared and 64.0 is 8 blocks squared. A target 5 blocks away
            // gives 25, so navigation starts toward it; one 9 blocks away gives 81 and is skipped
            // without navigating.
            if (bestSq > 6.25) {
                if (bestSq <= 64.0 && approach(target, pos)) return Result.WORKING;
                continue;
            }
            int slot = -1;
            // An empty hotbar slot is preferred so nothing is held when the container is clicked.
            for (int i = 0; i < 9; i++) if (mc.field_71439_g.field_71071_by.func_70301_a(i) == null) {
                    slot = i;
                    break;
                }
            // Without an empty hotbar slot, a plain item or block can be held while opening a chest.
            if (slot < 0 && target.entity == null && !mc.field_71439_g.func_70093_af()
                    && (world.func_147439_a(target.x, target.y, target.z) instanceof BlockChest
                    || "cpw.mods.ironchest.BlockIronChest".equals(
                    world.func_147439_a(target.x, target.y, target.z).getClass().getName()))) {
                for (int i = 0; i < 9; i++) {
                    ItemStack stack = mc.field_71439_g.field_71071_by.func_70301_a(i);
                    // Only stacks whose item class is exactly Item or ItemBlock qualify;
                    // subclasses are left out.
                    if (stack != null && (stack.func_77973_b().getClass() == Item.class
                            || stack.func_77973_b().getClass() == ItemBlock.class)) {
                        slot = i;
                        break;
                    }
                }
            }
            // With no usable slot this target is skipped and stays attempted.
            if (slot < 0) continue;
            Vec3 eye = Vec3.func_72443_a(
                    mc.field_71439_g.field_70165_t,
                    mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(),
                    mc.field_71439_g.field_70161_v);
            Vec3 targetPoint = Vec3.func_72443_a(
                    pos[0], pos[1], pos[2]);
            // For a block target, a ray from the eye to the target position must hit exactly the
            // target block; otherwise the player is moved closer.
            MovingObjectPosition raw =
                    world.func_72933_a(eye, targetPoint);
            if (target.entity == null
                    && (raw == null || raw.field_72311_b != target.x || raw.field_72312_c != target.y
                    || raw.field_72309_d != target.z)) {
                if (approach(target, pos)) return Result.WORKING;
                continue;
            }
            // An entity target must resolve to an Entity that the player can see.
            if (target.entity != null && (!(resolvedInventory instanceof Entity)
                    || !mc.field_71439_g.func_70685_l((Entity) resolvedInventory))) {
                if (approach(target, pos)) return Result.WORKING;
                continue;
            }
            if (aimIndex != best) { aimIndex = best; aimTicks = 0; }
            // Block targets are aimed at the point the ray hit; entity targets at half the
            // entity's height above its base.
            Vec3 aim = target.entity == null ? raw.field_72307_f
                    : Vec3.func_72443_a(pos[0],
                    ((Entity) resolvedInventory).field_70163_u + ((Entity) resolvedInventory).field_70131_O * 0.5, pos[2]);
            double dx = aim.field_72450_a - eye.field_72450_a;
            double dy = aim.field_72448_b - eye.field_72448_b;
            double dz = aim.field_72449_c - eye.field_72449_c;
            // For a point straight along +z (dx 0, dz 1), atan2 gives 90 degrees and yaw comes out
            // as 0. A point above the eye gives a negative pitch.
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
            float dYaw = MathHelper.func_76142_g(
                    yaw - mc.field_71439_g.field_70177_z);
            float dPitch = pitch - mc.field_71439_g.field_70125_A;
            // Aim counts as done when both yaw and pitch are within 2 degrees.
            boolean aimed = !(Math.abs(dYaw) > 2.0f) && !(Math.abs(dPitch) > 2.0f);
            if (!aimed) {
                // Each tick turns at most 6 degrees in either direction, so a large turn takes
                // several ticks.
                float yawStep = Math.max(-6.0f, Math.min(6.0f, dYaw));
                float pitchStep = Math.max(-6.0f, Math.min(6.0f, dPitch));
                mc.field_71439_g.func_70082_c(yawStep / 0.15f, -pitchStep / 0.15f);
            }
            // Reach is limited to 4 blocks even when the controller allows more.
            double maxDistance = Math.min(4.0, mc.field_71442_b.func_78757_d());
            MovingObjectPosition current = mc.field_71476_x;
            Vec3 look = mc.field_71439_g.func_70676_i(1.0f);
            Vec3 reachEnd = eye.func_72441_c(
                    look.field_72450_a * maxDistance,
                    look.field_72448_b * maxDistance,
                    look.field_72449_c * maxDistance);
            MovingObjectPosition landed =
                    world.func_72933_a(eye, reachEnd);
            // The view entity must be the player, and the game's current hit result must point at
            // the target: blocks are checked by VisibleBlockInteraction.matches together with a
            // fresh ray along the look vector, while entities need a hit on that exact entity
            // within reach.
            boolean rightTarget = mc.field_71451_h == mc.field_71439_g && (target.entity == null
                    ? VisibleBlockInteraction.matches(
                            current, landed, eye, target.x, target.y, target.z, maxDistance)
                    : current != null
                    && current.field_72313_a == MovingObjectPosition
                    .MovingObjectType.ENTITY
                    && current.field_72308_g == resolvedInventory
                    && current.field_72307_f != null
                    && eye.func_72436_e(current.field_72307_f) <= maxDistance * maxDistance);
            // Until aim and hit both agree, the target is freed and retried on the next tick.
            // After more than 20 ticks the deposit gives up aiming; if the hit was still wrong it
            // tries an approach, otherwise it moves on.
            if (!rightTarget || Math.abs(dYaw) > 2.0f || Math.abs(dPitch) > 2.0f) {
                if (++aimTicks > 20) {
                    aimIndex = -1;
                    if (!rightTarget && approach(target, pos)) return Result.WORKING;
                    continue;
                }
                attempted[best] = false;
                return Result.WORKING;
            }
            aimIndex = -1;
            // The previous selection is saved before switching, and restoreSlot puts it back once
            // the screen opens, the wait runs out or the click does not start.
            oldSlot = mc.field_71439_g.field_71071_by.field_70461_c;
            mc.field_71439_g.field_71071_by.field_70461_c = slot;
            mc.field_71442_b.func_78765_e();
            boolean started;
            if (target.entity == null) {
                started = mc.field_71442_b.func_78760_a(mc.field_71439_g, mc.field_71441_e,
                        mc.field_71439_g.func_70694_bm(), target.x, target.y, target.z, current.field_72310_e,
                        current.field_72307_f);
            mc.field_71439_g.func_71038_i();
            } else {
                mc.field_71442_b.func_78768_b(mc.field_71439_g, (Entity) resolvedInventory);
                started = true;
            }
            // A click that does not start puts the slot back and tries the next target.
            if (!started) { restoreSlot(mc); continue; }
            // The opening phase records the target and its inventory so the next ticks can check
            // that the screen that opens belongs to them.
            opening = target; inventory = resolvedInventory; wait = 0; return Result.WORKING;
        }
    }

    /**
     * Keeps one copy of each refused type with its stack size set to 1, skipping types already
     * listed according to containsItemType; the stored stacks are copies, not the transfer's own
     * stacks.
     */
    private void rememberRejectedTypes(String target, List<ItemStack> rejected) {
        List<ItemStack> excluded = rejectedTypesByTarget.get(target);
        if (excluded == null) {
            excluded = new ArrayList<ItemStack>();
            rejectedTypesByTarget.put(target, excluded);
        }
        for (ItemStack stack : rejected) {
            if (VerifiedStorageTransfer.containsItemType(excluded, stack)) continue;
            ItemStack type = stack.func_77946_l();
            type.field_77994_a = 1;
            excluded.add(type);
        }
    }

    /**
     * True only when main inventory slots 9 to 35 hold at least one movable stack and every
     * movable stack is a type this target refused. If a target refused cobblestone and only
     * cobblestone is movable, it is skipped; one other movable type makes it eligible again. An
     * empty inventory gives false.
     */
    private boolean rejectedCurrentBatch(String target, Minecraft mc) {
        List<ItemStack> excluded = rejectedTypesByTarget.get(target);
        if (excluded == null || excluded.isEmpty()) return false;
        int reserve = TrashCleanup.findBuildingReserveSlot(mc);
        boolean hasMovableItems = false;
        for (int slot = 9; slot < 36; slot++) {
            ItemStack stack = mc.field_71439_g.field_71071_by.func_70301_a(slot);
            if (!VerifiedStorageTransfer.movable(slot, stack, reserve, ledger, baseline)) continue;
            hasMovableItems = true;
            if (!VerifiedStorageTransfer.containsItemType(excluded, stack)) return false;
        }
        return hasMovableItems;
    }

    /**
     * Stops any transfer and navigation and puts back a swapped slot; it does not close an open
     * screen.
     */
    public void cancel(Minecraft mc) {
        if (transfer != null) transfer.cancel();
        navigation.stop();
        if (mc != null && mc.field_71439_g != null) restoreSlot(mc);
    }

    public int moved() { return moved; }

    /**
     * Decides whether a plain InventoryBasic opened by the client is the view of the marked chest.
     * A chest minecart needs an entity target with the same size and name. A single chest needs
     * the same size and name. A double chest needs twice the size and a neighbouring block of the
     * same kind with a chest tile entity, whose name is the custom name of either half or the
     * default double-chest name when neither half is named.
     */
    public static boolean vanillaChestView(Minecraft mc, StorageTarget target,
                                           IInventory marked, IInventory opened) {
        if (!(opened instanceof InventoryBasic) || target == null
                || mc == null || mc.field_71441_e == null) return false;
        if (marked instanceof EntityMinecartChest) {
            return target.entity != null
                    && opened.func_70302_i_() == marked.func_70302_i_()
                    && Objects.equals(opened.func_145825_b(), marked.func_145825_b());
        }
        if (!(marked instanceof TileEntityChest) || target.entity != null) return false;
        if (vanillaChestSizes(marked, opened, false)) {
            return Objects.equals(opened.func_145825_b(), marked.func_145825_b());
        }
        if (!vanillaChestSizes(marked, opened, true)) return false;
        int[][] neighbours = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] n : neighbours) {
            int x = target.x + n[0], z = target.z + n[1];
            if (!mc.field_71441_e.func_72899_e(x, target.y, z)
                    || mc.field_71441_e.func_147439_a(x, target.y, z)
                    != mc.field_71441_e.func_147439_a(target.x, target.y, target.z)
                    || !(mc.field_71441_e.func_147438_o(x, target.y, z) instanceof TileEntityChest)) continue;
            IInventory neighbour = (IInventory) mc.field_71441_e.func_147438_o(x, target.y, z);
            String name = opened.func_145825_b();
            if ((marked.func_145818_k_()
                    && Objects.equals(name, marked.func_145825_b()))
                    || (neighbour.func_145818_k_()
                    && Objects.equals(name, neighbour.func_145825_b()))
                    || (!marked.func_145818_k_() && !neighbour.func_145818_k_()
                    && "container.chestDouble".equals(name))) return true;
        }
        return false;
    }

    /**
     * With doubleAdjacent false only equal sizes pass; with it true a view twice as large also
     * passes, so a 27-slot chest matches a 54-slot view.
     */
    public static boolean vanillaChestSizes(IInventory marked, IInventory opened,
                                            boolean doubleAdjacent) {
        return marked instanceof TileEntityChest && opened instanceof InventoryBasic
                && (opened.func_70302_i_() == marked.func_70302_i_()
                || doubleAdjacent && opened.func_70302_i_() == marked.func_70302_i_() * 2);
    }

    /**
     * Approaches are counted per target: more than 2 for the same target return false without
     * navigating. The position is rounded down to block coordinates before navigation starts.
     */
    private boolean approach(StorageTarget target, double[] position) {
        if (lastApproachIndex != currentTargetIndex) {
            lastApproachIndex = currentTargetIndex;
            approachRetries = 0;
        }
        if (approachRetries > 2) return false;
        BaritoneNavigationBridge.Start started =
                navigation.startAdjacentWithoutBreaking((int) Math.floor(position[0]),
                        (int) Math.floor(position[1]), (int) Math.floor(position[2]));
        if (started != BaritoneNavigationBridge.Start.STARTED) return false;
        approach = target;
        approachTicks = 0;
        return true;
    }

    /**
     * Does nothing unless a swap is pending; resetting oldSlot to -1 makes repeated calls
     * harmless.
     */
    private void restoreSlot(Minecraft mc) {
        if (oldSlot >= 0) {
            mc.field_71439_g.field_71071_by.field_70461_c = oldSlot;
            if (mc.field_71442_b != null) mc.field_71442_b.func_78765_e();
            oldSlot = -1;
        }
    }
}
