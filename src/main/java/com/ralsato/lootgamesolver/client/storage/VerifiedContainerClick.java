/*
 * Wraps one window click. start attaches a ContainerClickConfirmation for the open window, slot
 * and mode (1 for quick-move, 0 for left click), then sends the click through
 * BaritoneInventoryBridge. If attaching or sending fails it returns null, closing the confirmation
 * when the send failed. tick is polled until the click is accepted or fails.
 */
package com.ralsato.lootgamesolver.client.storage;

import com.ralsato.lootgamesolver.client.BaritoneInventoryBridge;

import net.minecraft.client.Minecraft;

/** A single window click that waits for the server's confirmation before reporting success. */
public final class VerifiedContainerClick {
    private final ContainerClickConfirmation confirmation;
    private int ticks, settle = -1;

    public enum Result { WAITING, ACCEPTED, FAILED }

    private VerifiedContainerClick(ContainerClickConfirmation confirmation) {
        this.confirmation = confirmation;
    }

    public static VerifiedContainerClick start(Minecraft mc, int slot, boolean quick) {
        if (mc == null || mc.field_71439_g == null || mc.field_71439_g.field_71070_bA == null) return null;
        ContainerClickConfirmation confirmation = ContainerClickConfirmation.attach(mc,
                mc.field_71439_g.field_71070_bA.field_75152_c, slot, quick ? 1 : 0);
        if (confirmation == null) return null;
        boolean sent = quick ? BaritoneInventoryBridge.quickMove(mc, slot)
                : BaritoneInventoryBridge.leftClick(mc, slot);
        if (!sent) { confirmation.close(); return null; }
        return new VerifiedContainerClick(confirmation);
    }

    public Result tick() {
        // Gives up after 120 ticks or on a negative response; a response of zero means no answer
        // yet.
        if (++ticks > 120 || confirmation.response() < 0) { close(); return Result.FAILED; }
        if (confirmation.response() == 0) return Result.WAITING;
        // After acceptance, wait a few ticks for slot updates to arrive.
        if (settle < 0) settle = 3;
        // settle starts at 3, so acceptance yields three WAITING ticks and ACCEPTED on the fourth,
        // still within the 120-tick limit.
        if (settle-- > 0) return Result.WAITING;
        close();
        return Result.ACCEPTED;
    }

    public void close() { confirmation.close(); }
}
