// Stand-in for Minecraft 1.7.10 (net.minecraft.util.ChatComponentTranslation): a chat component by translation key,
// as servers send (e.g. msg.lootgames.win); its text comes from StatCollector.
package net.minecraft.util;

public class ChatComponentTranslation extends ChatComponentStyle {
    private final String key;
    private final Object[] args;

    public ChatComponentTranslation(String key, Object... args) { this.key = key; this.args = args; }

    /** getKey */
    public String func_150268_i() { return key; }

    @Override public String func_150261_e() { return StatCollector.func_74837_a(key, args); }
}
