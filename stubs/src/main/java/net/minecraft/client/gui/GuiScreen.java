// Stand-in for Minecraft 1.7.10 (net.minecraft.client.gui.GuiScreen): a screen; nothing is drawn.
package net.minecraft.client.gui;

public class GuiScreen {
}
