/*
 * Tracks merged copies of the reward stacks pulled out for storage, and how many of each still
 * need depositing; stacks are merged when their item, damage and NBT tags all match.
 */
package com.ralsato.lootgamesolver.client.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.ItemStack;

/** Reward stacks withdrawn for storage that still await deposit. */
public final class StorageLootLedger {
    private final List<ItemStack> pending = new ArrayList<ItemStack>();
    public void withdrawn(ItemStack stack, int amount) {
        // Null stacks and non-positive amounts are ignored, and a new entry is a copy, so later
        // changes to the caller's stack do not alter the ledger.
        if (stack == null || amount <= 0) return;
        ItemStack existing = find(stack);
        if (existing != null) existing.field_77994_a += amount;
        else { ItemStack entry = stack.func_77946_l(); entry.field_77994_a = amount; pending.add(entry); }
    }
    public boolean contains(ItemStack stack) { return find(stack) != null; }
    public void deposited(ItemStack stack, int amount) {
        ItemStack entry = find(stack); if (entry == null || amount <= 0) return;
        // Subtraction is clamped, so depositing 70 against a pending 64 leaves 0 and removes the
        // entry instead of going negative.
        entry.field_77994_a -= Math.min(entry.field_77994_a, amount); if (entry.field_77994_a == 0) pending.remove(entry);
    }
    public boolean empty() { return pending.isEmpty(); }
    private ItemStack find(ItemStack stack) { if (stack == null) return null; for (ItemStack item : pending) if (item.func_77969_a(stack) && ItemStack.func_77970_a(item, stack)) return item; return null; }
}
