// Stand-in for Minecraft 1.7.10 (net.minecraft.util.ChatComponentStyle): the sibling list of a chat component.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatComponentStyle implements IChatComponent {
    protected final List<IChatComponent> siblings = new ArrayList<>();

    /** the text of this component alone (getUnformattedTextForChat) */
    public abstract String func_150261_e();

    @Override public List<IChatComponent> func_150253_a() { return siblings; }

    @Override public String func_150260_c() {
        StringBuilder b = new StringBuilder(func_150261_e());
        for (IChatComponent s : siblings) b.append(s.func_150260_c());
        return b.toString();
    }

    /**
     * Plain text here; Minecraft's chat components print a debug form with their siblings and
     * style.
     */
    @Override public String toString() { return func_150260_c(); }
}
