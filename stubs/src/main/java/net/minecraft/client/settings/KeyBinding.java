// Stand-in for Minecraft 1.7.10 (net.minecraft.client.settings.KeyBinding): a named key with a counter of presses
// not yet consumed; bindings are found by key code (negative = mouse button - 100).
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
    private static final List<KeyBinding> ALL = new ArrayList<>();
    private final String description, category;
    private int keyCode, pressTime;

    public KeyBinding(String description, int keyCode, String category) {
        this.description = description; this.keyCode = keyCode; this.category = category;
        ALL.add(this);
    }

    /** isPressed: consumes one queued press */
    public boolean func_151468_f() {
        if (pressTime == 0) return false;
        pressTime--;
        return true;
    }

    /** getKeyCode */
    public int func_151463_i() { return keyCode; }

    /** setKeyBindState: the held state of the bindings on that code; nothing here reads it (no movement) */
    public static void func_74510_a(int code, boolean down) {}

    /** onTick: queues one press on every binding on that code */
    public static void func_74507_a(int code) {
        if (code == 0) return;
        // Every binding on the code gets the press here, while Minecraft looks the code up and
        // counts it on a single binding.
        for (KeyBinding k : ALL) if (k.keyCode == code) k.pressTime++;
    }

    /** host: the user presses (down) or releases a key or mouse button, as the game's input loop passes it on */
    public static void physicalKey(int code, boolean down) {
        GameSettings.setPhysical(code, down);
        if (down) func_74507_a(code);
    }

    /** host: the newest binding with this description, or null */
    public static KeyBinding byDescription(String description) {
        for (int i = ALL.size() - 1; i >= 0; i--) if (ALL.get(i).description.equals(description)) return ALL.get(i);
        return null;
    }

    @Override public String toString() { return description + "(" + keyCode + ", " + category + ")"; }
}
