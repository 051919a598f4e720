// Stand-in for Minecraft 1.7.10 (net.minecraft.inventory.ContainerChest): a chest's slots, then the player's main
// inventory (27) and hotbar (9).
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class ContainerChest extends Container {
    private final IInventory lower;

    public ContainerChest(IInventory playerInventory, IInventory chest) {
        // Minecraft also calls the chest's openInventory here and closeInventory when the window
        // closes; this stub does neither.
        lower = chest;
        for (int i = 0; i < chest.func_70302_i_(); i++) func_75146_a(new Slot(chest, i, 0, 0));
        for (int i = 9; i < 36; i++) func_75146_a(new Slot(playerInventory, i, 0, 0));
        for (int i = 0; i < 9; i++) func_75146_a(new Slot(playerInventory, i, 0, 0));
    }

    /** getLowerChestInventory */
    public IInventory func_85151_d() { return lower; }

    @Override public ItemStack func_82846_b(EntityPlayer player, int index) {
        int n = lower.func_70302_i_();
        return index < n ? transfer(index, n, field_75151_b.size(), true) : transfer(index, 0, n, false);
    }
}
