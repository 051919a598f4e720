package com.ralsato.lootgamesolver.client.puzzle;

/** Bounded fail-safe while waiting for a room to open. */
public final class RoomOpenWatchdog {
    public enum Action { WAIT, RETRY, SKIP }

    private static final int DEADLINE = 600;
    private static final int INTERVAL = 150;
    private int ticks;
    private int[] room;

    public Action tick(int[] controller, boolean detected) {
        if (!detected || controller == null) {
            reset();
            return Action.WAIT;
        }
        // Same room means same x and z with y within 4. Any other controller restarts the count.
        if (room == null || room[0] != controller[0] || room[2] != controller[2]
                || Math.abs(room[1] - controller[1]) > 4) {
            room = controller.clone();
            ticks = 0;
        }
        ticks++;
        // Retries at ticks 150, 300 and 450, then skips from 600 onward.
        if (ticks >= DEADLINE) return Action.SKIP;
        return ticks % INTERVAL == 0 ? Action.RETRY : Action.WAIT;
    }

    public void reset() {
        ticks = 0;
        room = null;
    }

    public String status() {
        int retry = Math.min(3, ticks / INTERVAL);
        // Twenty ticks a second, rounded up: 0 ticks shows 30s and 590 shows 1s.
        int seconds = Math.max(0, (DEADLINE - ticks + 19) / 20);
        return "Retry " + retry + "/3: " + seconds + "s";
    }
}
