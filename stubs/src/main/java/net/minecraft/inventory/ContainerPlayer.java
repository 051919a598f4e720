// Stand-in for Minecraft 1.7.10 (net.minecraft.inventory.ContainerPlayer): the survival inventory window: 0 craft
// result, 1-4 craft grid, 5-8 armour (helmet first), 9-35 main inventory, 36-44 hotbar.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;

public class ContainerPlayer extends Container {
    public ContainerPlayer(InventoryPlayer inv) {
        InventoryBasic craft = new InventoryBasic("container.crafting", false, 5);
        for (int i = 0; i < 5; i++) func_75146_a(new Slot(craft, i, 0, 0) {
            @Override public boolean func_75214_a(ItemStack stack) { return getSlotIndex() > 0; }
        });
        for (int k = 0; k < 4; k++) func_75146_a(new Slot(inv, 39 - k, 0, 0) {
            @Override public int func_75219_a() { return 1; }
            // Any armour fits any of these four slots here; Minecraft only takes armour whose type
            // matches the slot.
            @Override public boolean func_75214_a(ItemStack stack) { return stack != null && stack.func_77973_b() instanceof ItemArmor; }
        });
        for (int i = 9; i < 36; i++) func_75146_a(new Slot(inv, i, 0, 0));
        for (int i = 0; i < 9; i++) func_75146_a(new Slot(inv, i, 0, 0));
    }

    @Override public ItemStack func_82846_b(EntityPlayer player, int index) {
        if (index < 9) return transfer(index, 9, 45, false);
        return index < 36 ? transfer(index, 36, 45, false) : transfer(index, 9, 36, false);
    }
}
