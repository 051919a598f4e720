// Stand-in for Minecraft 1.7.10 (net.minecraft.util.ChatComponentText): a plain text chat component.
package net.minecraft.util;

public class ChatComponentText extends ChatComponentStyle {
    private final String text;

    public ChatComponentText(String text) { this.text = text; }

    @Override public String func_150261_e() { return text; }
}
