// Stand-in for Minecraft 1.7.10 (net.minecraft.inventory.Container): the slots of an open window and the clicks on
// them: pick up / place / swap (mode 0, button 0 all or 1 half/one), shift-click (mode 1), hotbar swap (mode 2,
// button = hotbar slot); slot -999 throws the cursor stack away (no item entities here).
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;

public class Container {
    /** inventorySlots */
    public List<Slot> field_75151_b = new ArrayList<>();
    /** windowId */
    public int field_75152_c;
    /** transactionID: the action number of the last click */
    public short field_75153_a;

    /** addSlotToContainer */
    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = field_75151_b.size();
        field_75151_b.add(slot);
        return slot;
    }

    /** getSlot */
    public Slot func_75139_a(int index) { return field_75151_b.get(index); }

    /** getSlotFromInventory */
    public Slot func_75147_a(IInventory inv, int index) {
        for (Slot s : field_75151_b) if (s.field_75224_c == inv && s.getSlotIndex() == index) return s;
        return null;
    }

    /** slotClick: returns a copy of what the slot held */
    public ItemStack func_75144_a(int slotId, int button, int mode, EntityPlayer player) {
        InventoryPlayer inv = player.field_71071_by;
        ItemStack cursor = inv.func_70445_o();
        if (slotId == -999) {
            if (mode == 0 && cursor != null) {
                cursor.func_77979_a(button == 0 ? cursor.field_77994_a : 1);
                if (cursor.field_77994_a <= 0) inv.func_70437_b(null);
            }
            return null;
        }
        if (slotId < 0 || slotId >= field_75151_b.size()) return null;
        Slot slot = func_75139_a(slotId);
        ItemStack held = slot.func_75211_c();
        ItemStack result = held == null ? null : held.func_77946_l();
        if (!slot.func_82869_a(player) && held != null) return null;
        // Only modes 0, 1 and 2 act here. Minecraft's other modes (creative clone, drop, drag and
        // double-click) change nothing and return only the copy.
        if (mode == 1) {
            for (int i = 0; i < 64 && slot.func_75211_c() != null; i++) {
                ItemStack before = slot.func_75211_c().func_77946_l();
                // The base func_82846_b returns null here, while Minecraft's returns the slot's
                // stack. So shift-click moves nothing unless a subclass overrides it, and the loop
                // stops on its first pass.
                if (func_82846_b(player, slotId) == null || ItemStack.func_77989_b(before, slot.func_75211_c())) break;
            }
        } else if (mode == 2 && button >= 0 && button < 9) {
            ItemStack hot = inv.func_70301_a(button);
            if (hot == null || slot.func_75214_a(hot)) {
                inv.func_70299_a(button, held);
                slot.func_75215_d(hot);
            } else if (held != null && inv.func_70447_i() >= 0) {
                inv.func_70299_a(inv.func_70447_i(), hot);
                inv.func_70299_a(button, held);
                slot.func_75215_d(null);
            }
        } else if (mode == 0) {
            if (held == null) {
                if (cursor != null && slot.func_75214_a(cursor)) {
                    slot.func_75215_d(cursor.func_77979_a(Math.min(button == 0 ? cursor.field_77994_a : 1, slot.func_75219_a())));
                    if (cursor.field_77994_a <= 0) inv.func_70437_b(null);
                }
            } else if (cursor == null) {
                inv.func_70437_b(slot.func_75209_a(button == 0 ? held.field_77994_a : (held.field_77994_a + 1) / 2));
            } else if (slot.func_75214_a(cursor)) {
                if (sameKind(held, cursor)) {
                    int room = Math.min(slot.func_75219_a(), held.func_77976_d()) - held.field_77994_a;
                    int n = Math.min(room, button == 0 ? cursor.field_77994_a : 1);
                    if (n > 0) {
                        held.field_77994_a += n;
                        cursor.field_77994_a -= n;
                        slot.func_75215_d(held);
                        if (cursor.field_77994_a <= 0) inv.func_70437_b(null);
                    }
                } else if (cursor.field_77994_a <= slot.func_75219_a()) {
                    slot.func_75215_d(cursor);
                    inv.func_70437_b(held);
                }
            } else if (sameKind(held, cursor) && held.field_77994_a + cursor.field_77994_a <= cursor.func_77976_d()) {
                cursor.field_77994_a += held.field_77994_a;
                slot.func_75215_d(null);
            }
        }
        return result;
    }

    private static boolean sameKind(ItemStack a, ItemStack b) { return a.func_77969_a(b) && ItemStack.func_77970_a(a, b); }

    /** transferStackInSlot (shift-click): moves the slot's stack to the other part; null when nothing moved */
    public ItemStack func_82846_b(EntityPlayer player, int index) { return null; }

    /** moves the slot's stack into slots [start, end) (from the end when reverse); null when nothing moved */
    protected ItemStack transfer(int index, int start, int end, boolean reverse) {
        Slot slot = func_75139_a(index);
        ItemStack stack = slot.func_75211_c();
        if (stack == null) return null;
        ItemStack before = stack.func_77946_l();
        if (!func_75135_a(stack, start, end, reverse)) return null;
        slot.func_75215_d(stack.field_77994_a <= 0 ? null : stack);
        return before;
    }

    /** mergeItemStack: onto equal stacks first, then into the first free slot that takes it */
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && stack.field_77994_a > 0; pass++) {
            for (int k = start; k < end && stack.field_77994_a > 0; k++) {
                Slot s = func_75139_a(reverse ? end - 1 - (k - start) : k);
                ItemStack t = s.func_75211_c();
                if (pass == 0 && t != null && sameKind(t, stack)) {
                    int n = Math.min(Math.min(stack.func_77976_d(), s.func_75219_a()) - t.field_77994_a, stack.field_77994_a);
                    if (n > 0) { t.field_77994_a += n; stack.field_77994_a -= n; s.func_75215_d(t); moved = true; }
                } else if (pass == 1 && t == null && s.func_75214_a(stack)) {
                    // This pass checks both the slot's limit and func_75214_a. Minecraft's
                    // mergeItemStack puts the whole remaining stack into the first empty slot
                    // without either check.
                    s.func_75215_d(stack.func_77979_a(Math.min(stack.field_77994_a, s.func_75219_a())));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** onContainerClosed: the stack on the cursor is thrown away */
    public void func_75134_a(EntityPlayer player) {
        ItemStack cursor = player.field_71071_by.func_70445_o();
        if (cursor != null) player.field_71071_by.func_70437_b(null);
    }
}
