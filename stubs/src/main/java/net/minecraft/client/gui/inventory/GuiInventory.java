// Stand-in for Minecraft 1.7.10 (net.minecraft.client.gui.inventory.GuiInventory): the player's inventory screen.
package net.minecraft.client.gui.inventory;

import net.minecraft.entity.player.EntityPlayer;

public class GuiInventory extends GuiContainer {
    public GuiInventory(EntityPlayer player) { super(player.field_71069_bz); }
}
