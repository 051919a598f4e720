/*
 * Tracks one storage trip as a single Phase value. The full path is IDLE, WAIT_RETURN_WARP,
 * WAIT_STORAGE, DEPOSITING, WAIT_RETURN, READY_TO_RESUME, and resumeAtStorage jumps from IDLE
 * straight to DEPOSITING. Each result method acts only in its own phase and is ignored otherwise,
 * so a late or duplicate report cannot move the trip. reset is the only way back to IDLE.
 */
package com.ralsato.lootgamesolver.client.storage;

/**
 * Deliberately small state machine: every arrival and deposit result must be injected
 * by the caller, so no implicit confirmation exists.
 */
public final class StorageTripState {
    public enum Phase { IDLE, WAIT_RETURN_WARP, WAIT_STORAGE, DEPOSITING,
        WAIT_RETURN, READY_TO_RESUME, FAILED }

    private Phase phase = Phase.IDLE;

    public Phase phase() {
        return phase;
    }

    /**
     * Both flags must be true and the machine idle; a refusal leaves the phase unchanged.
     */
    public boolean begin(boolean destinationConfigured, boolean returnMarked) {
        if (phase != Phase.IDLE || !destinationConfigured || !returnMarked) {
            return false;
        }
        phase = Phase.WAIT_RETURN_WARP;
        return true;
    }

    /** A confirmed starting state begins at the marked storage; it never navigates. */
    public boolean resumeAtStorage(boolean destinationConfigured, boolean returnMarked) {
        if (phase != Phase.IDLE || !destinationConfigured || !returnMarked) {
            return false;
        }
        phase = Phase.DEPOSITING;
        return true;
    }

    public void returnWarpResult(boolean confirmed) {
        if (phase == Phase.WAIT_RETURN_WARP) {
            phase = confirmed ? Phase.WAIT_STORAGE : Phase.FAILED;
        }
    }

    public void storageArrival(boolean verified) {
        if (phase == Phase.WAIT_STORAGE) {
            phase = verified ? Phase.DEPOSITING : Phase.FAILED;
        }
    }

    public void depositResult(boolean perContainerProof, boolean bagsEmpty,
            boolean remainingItemsInStorage) {
        if (phase == Phase.DEPOSITING) {
            // Example: proof and empty bags with remainingItemsInStorage false still ends in
            // FAILED, since all three must hold.
            phase = perContainerProof && bagsEmpty && remainingItemsInStorage
                    ? Phase.WAIT_RETURN : Phase.FAILED;
        }
    }

    /** Even after a failed deposit, the trip still returns to its origin. */
    public void returnAfterDepositFailure() {
        if (phase == Phase.DEPOSITING) {
            phase = Phase.WAIT_RETURN;
        }
    }

    public void returnArrival(boolean verified) {
        if (phase == Phase.WAIT_RETURN) {
            phase = verified ? Phase.READY_TO_RESUME : Phase.FAILED;
        }
    }

    /**
     * IDLE is left alone, so failing with no trip running does not create a FAILED state that
     * would need a reset.
     */
    public void fail() {
        if (phase != Phase.IDLE) {
            phase = Phase.FAILED;
        }
    }

    /**
     * Returns false for IDLE and for every in-progress phase, so a running trip must fail or
     * finish before it can be reset.
     */
    public boolean reset() {
        if (phase == Phase.FAILED || phase == Phase.READY_TO_RESUME) {
            phase = Phase.IDLE;
            return true;
        }
        return false;
    }
}
