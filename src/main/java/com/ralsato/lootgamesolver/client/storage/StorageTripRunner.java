/*
 * Drives one storage trip by sending commands and feeding observed events into a StorageTripState.
 * start, or resumeAtStorage, fixes the world, destination and origin, and onChat flags the
 * return-warp confirmation. tick, called repeatedly, advances the phase once the awaited condition
 * holds, and fails the trip after COMMAND_TIMEOUT ticks without progress or on a world change. The
 * deposit is reported by callers through depositProgress, depositFinished or
 * returnAfterDepositFailure. ticks is the shared counter that each phase advance resets.
 */
package com.ralsato.lootgamesolver.client.storage;

import com.ralsato.lootgamesolver.client.loot.PendingLootStore;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;

import net.minecraft.client.Minecraft;

/** Orchestrates a single safe storage round trip through LGS's explicit command policy. */
public final class StorageTripRunner {
    /**
     * Counted in tick calls and reset to zero at each phase advance, so it limits each step on its
     * own rather than the whole trip.
     */
    private static final int COMMAND_TIMEOUT = 600;

    private final StorageTripState state = new StorageTripState();
    private String world;
    private String destination;
    private int originDimension;
    private int ticks;
    private double originX;
    private double originY;
    private double originZ;
    /**
     * start uses 5 blocks around the player's recorded position; resumeAtStorage widens this to 16
     * because the origin is then the checkpoint centre.
     */
    private double returnRadius = 5.0;
    private boolean warpConfirmed;

    public StorageTripState.Phase phase() {
        return state.phase();
    }

    public boolean reset() {
        return state.reset();
    }

    public void fail() {
        state.fail();
    }

    /** Records the origin, sends /setwarp, and waits for the return-warp confirmation. */
    public boolean start(Minecraft mc, boolean checkpointSaved) {
        // Refuses while mc.field_71462_r is non-null, as well as when the player or world field is
        // missing.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null
                || mc.field_71462_r != null) {
            return false;
        }
        String currentWorld = Explorer.worldIdentity(mc);
        boolean configured = StorageTripPolicy.destinationConfigured(
                LootGameSolverConfig.storageEnabled,
                LootGameSolverConfig.storageWorld,
                currentWorld,
                LootGameSolverConfig.storageDestination,
                LootGameSolverConfig.storageTargets);
        // begin refuses unless the state is IDLE, so a trip in progress cannot be restarted over
        // its recorded origin.
        if (!state.begin(configured, checkpointSaved)) {
            return false;
        }
        world = currentWorld;
        destination = LootGameSolverConfig.storageDestination;
        originDimension = mc.field_71441_e.field_73011_w.field_76574_g;
        originX = mc.field_71439_g.field_70165_t;
        originY = mc.field_71439_g.field_70163_u;
        originZ = mc.field_71439_g.field_70161_v;
        returnRadius = 5.0;
        ticks = 0;
        warpConfirmed = false;
        // The return warp is set at the current spot before leaving; the destination command is
        // sent only after tick sees the confirmation.
        mc.field_71439_g.func_71165_d("/setwarp " + StorageWarpFeedback.RETURN_WARP);
        return true;
    }

    /**
     * Continues a persisted storage trip when the player is already near a marked storage;
     * depositing starts immediately and the return target is the checkpoint center.
     */
    public boolean resumeAtStorage(Minecraft mc, PendingLootStore.Checkpoint checkpoint) {
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null
                || mc.field_71462_r != null || checkpoint == null) {
            return false;
        }
        String currentWorld = Explorer.worldIdentity(mc);
        boolean configured = StorageTripPolicy.destinationConfigured(
                LootGameSolverConfig.storageEnabled,
                LootGameSolverConfig.storageWorld,
                currentWorld,
                LootGameSolverConfig.storageDestination,
                LootGameSolverConfig.storageTargets);
        // Resuming needs the checkpoint's world, a loaded marked target within 8 blocks, and a
        // three-element centre; the state then goes straight to DEPOSITING without sending any
        // command.
        if (!currentWorld.equals(checkpoint.world) || !nearMarkedTarget(mc)
                || !state.resumeAtStorage(configured, checkpoint.center != null
                && checkpoint.center.length == 3)) {
            return false;
        }
        world = currentWorld;
        destination = LootGameSolverConfig.storageDestination;
        originDimension = checkpoint.dimension;
        // Adding 0.5 aims at the middle of the checkpoint block, e.g. centre (100, 64, -20)
        // becomes (100.5, 64.5, -19.5).
        originX = checkpoint.center[0] + 0.5;
        originY = checkpoint.center[1] + 0.5;
        originZ = checkpoint.center[2] + 0.5;
        returnRadius = 16.0;
        ticks = 0;
        return true;
    }

    /**
     * Counts only while waiting for the return warp, so matching feedback in any other phase is
     * ignored; tick consumes the flag.
     */
    public void onChat(String key, String text, String expected) {
        if (state.phase() == StorageTripState.Phase.WAIT_RETURN_WARP
                && StorageWarpFeedback.isReturnWarpConfirmation(key, text, expected)) {
            warpConfirmed = true;
        }
    }

    public void tick(Minecraft mc) {
        StorageTripState.Phase phase = state.phase();
        if (phase == StorageTripState.Phase.IDLE
                || phase == StorageTripState.Phase.FAILED
                || phase == StorageTripState.Phase.READY_TO_RESUME) {
            return;
        }
        // The counter advances even when mc or its fields are null, so a trip still times out
        // while the world is unavailable.
        if (++ticks > COMMAND_TIMEOUT) {
            state.fail();
            return;
        }
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) {
            return;
        }
        // Leaving the recorded world, or turning storage off in the config, aborts the trip in any
        // active phase.
        if (!world.equals(Explorer.worldIdentity(mc)) || !LootGameSolverConfig.storageEnabled) {
            state.fail();
            return;
        }
        // At most one transition happens per tick. Reaching READY_TO_RESUME makes later ticks
        // return early until reset is called.
        if (phase == StorageTripState.Phase.WAIT_RETURN_WARP && warpConfirmed) {
            state.returnWarpResult(true);
            ticks = 0;
            mc.field_71439_g.func_71165_d(destination);
        } else if (phase == StorageTripState.Phase.WAIT_STORAGE && nearMarkedTarget(mc)) {
            state.storageArrival(true);
            ticks = 0;
        } else if (phase == StorageTripState.Phase.WAIT_RETURN && StorageTripPolicy.near(
                mc.field_71441_e.field_73011_w.field_76574_g, mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70163_u, mc.field_71439_g.field_70161_v, originDimension, originX, originY,
                originZ, returnRadius)) {
            state.returnArrival(true);
        }
    }

    /** True when a loaded marked storage is within 8 blocks of the player. */
    private boolean nearMarkedTarget(Minecraft mc) {
        for (String encoded : LootGameSolverConfig.storageTargets) {
            StorageTarget target = StorageTarget.parse(encoded);
            if (target == null) {
                continue;
            }
            double[] position = target.loadedPosition(mc);
            if (position != null && StorageTripPolicy.near(
                    mc.field_71441_e.field_73011_w.field_76574_g, mc.field_71439_g.field_70165_t,
                    mc.field_71439_g.field_70163_u, mc.field_71439_g.field_70161_v, target.dimension,
                    position[0], position[1], position[2], 8.0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only resets the timeout, so a long deposit can continue as long as progress is reported
     * within each 600-tick window.
     */
    public void depositProgress() {
        if (state.phase() == StorageTripState.Phase.DEPOSITING) {
            ticks = 0;
        }
    }

    public void depositFinished(Minecraft mc, boolean confirmed, boolean bagsEmpty, boolean itemsStored) {
        if (state.phase() != StorageTripState.Phase.DEPOSITING || mc == null
                || mc.field_71439_g == null) {
            return;
        }
        // The state moves to WAIT_RETURN only when all three flags are true; otherwise it becomes
        // FAILED and no return warp is sent here.
        state.depositResult(confirmed, bagsEmpty, itemsStored);
        if (state.phase() == StorageTripState.Phase.WAIT_RETURN) {
            ticks = 0;
            mc.field_71439_g.func_71165_d("/warp " + StorageWarpFeedback.RETURN_WARP);
        }
    }

    public boolean returnAfterDepositFailure(Minecraft mc) {
        if (state.phase() != StorageTripState.Phase.DEPOSITING || mc == null
                || mc.field_71439_g == null) {
            return false;
        }
        // Unlike depositFinished, this path always warps back, putting the state into WAIT_RETURN
        // instead of FAILED.
        state.returnAfterDepositFailure();
        ticks = 0;
        mc.field_71439_g.func_71165_d("/warp " + StorageWarpFeedback.RETURN_WARP);
        return true;
    }
}
