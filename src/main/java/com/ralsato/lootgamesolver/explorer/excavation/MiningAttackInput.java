package com.ralsato.lootgamesolver.explorer.excavation;

import net.minecraft.client.settings.KeyBinding;

/**
 * Holds and releases the attack key while mining, and computes how many
 * ticks a block break may take before mining counts as stalled.
 */
public final class MiningAttackInput {
    private boolean owned;
    public void hold(KeyBinding attack) { KeyBinding.func_74510_a(attack.func_151463_i(), true); owned = true; }
    /**
     * The key is only touched if hold ran since the last release, so the player's own key state is
     * otherwise left alone.
     */
    public void release(KeyBinding attack, boolean physicalDown) { if (owned) KeyBinding.func_74510_a(attack.func_151463_i(), physicalDown); owned = false; }
    public static int allowance(float damage, boolean creative) {
        if (creative) return 40;
        // Damage 0.05 per tick gives ceil(20) + 60 = 80 ticks, capped at 1200. Zero damage gives
        // 0, meaning stalled.
        return damage > 0 ? (int) Math.min(1200, Math.ceil(1.0 / damage) + 60) : 0;
    }
}
