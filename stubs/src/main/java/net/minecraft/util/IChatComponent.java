// Stand-in for Minecraft 1.7.10 (net.minecraft.util.IChatComponent): a chat message with siblings.
package net.minecraft.util;

import java.util.List;

public interface IChatComponent {
    /** getSiblings */
    List<IChatComponent> func_150253_a();

    /** getUnformattedText: this component's text followed by its siblings' */
    String func_150260_c();
}
