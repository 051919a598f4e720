// Stand-in for Minecraft 1.7.10 (net.minecraft.client.gui.FontRenderer): text metrics only (6 px per
// character, formatting codes take no room); nothing is drawn.
package net.minecraft.client.gui;

public class FontRenderer {
    /** FONT_HEIGHT */
    public int field_78288_b = 9;

    /** getStringWidth */
    public int func_78256_a(String text) {
        // Bold text adds no width here, while vanilla adds one pixel per bold character.
        return text == null ? 0 : text.replaceAll("§.", "").length() * 6;
    }
}
