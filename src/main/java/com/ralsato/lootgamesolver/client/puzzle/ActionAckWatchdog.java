/*
 * Decides whether to send another action, keep waiting for an acknowledgement, or give up.
 */
package com.ralsato.lootgamesolver.client.puzzle;

public final class ActionAckWatchdog {
    public enum Decision {
        SEND,
        WAIT,
        STOP
    }

    private ActionAckWatchdog() {
    }

    /**
     * With a 5000 ms timeout, 5000 ms elapsed gives STOP and 4999 ms gives WAIT.
     */
    public static Decision decide(boolean pending, boolean sawSlotProgress, long firstClickMillis, long nowMillis, int stopTimeoutMillis) {
        if (!pending || sawSlotProgress) {
            return Decision.SEND;
        }
        return nowMillis - firstClickMillis >= stopTimeoutMillis
                ? Decision.STOP
                : Decision.WAIT;
    }
}
