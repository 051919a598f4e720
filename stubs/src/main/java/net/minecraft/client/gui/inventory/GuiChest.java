// Stand-in for Minecraft 1.7.10 (net.minecraft.client.gui.inventory.GuiChest): the chest screen.
package net.minecraft.client.gui.inventory;

import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.IInventory;

public class GuiChest extends GuiContainer {
    /**
     * Sets no rows or height, unlike the game's.
     */
    public GuiChest(IInventory playerInventory, IInventory chest) { super(new ContainerChest(playerInventory, chest)); }
}
