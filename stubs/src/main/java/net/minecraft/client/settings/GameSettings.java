// Stand-in for Minecraft 1.7.10 (net.minecraft.client.settings.GameSettings): the vanilla key bindings, and the
// physical key state (what the user holds).
package net.minecraft.client.settings;

import java.util.HashSet;
import java.util.Set;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GameSettings {
    private static final Set<Integer> PHYSICAL = new HashSet<>();

    /**
     * Only these nine vanilla bindings exist here; Minecraft also has others, such as inventory,
     * drop and chat.
     */
    public KeyBinding field_74351_w = new KeyBinding("key.forward", 17, "key.categories.movement");
    public KeyBinding field_74370_x = new KeyBinding("key.left", 30, "key.categories.movement");
    public KeyBinding field_74368_y = new KeyBinding("key.back", 31, "key.categories.movement");
    public KeyBinding field_74366_z = new KeyBinding("key.right", 32, "key.categories.movement");
    public KeyBinding field_74314_A = new KeyBinding("key.jump", 57, "key.categories.movement");
    public KeyBinding field_74311_E = new KeyBinding("key.sneak", 42, "key.categories.movement");
    public KeyBinding field_151444_V = new KeyBinding("key.sprint", 29, "key.categories.movement");
    public KeyBinding field_74312_F = new KeyBinding("key.attack", -100, "key.categories.gameplay");
    public KeyBinding field_74313_G = new KeyBinding("key.use", -99, "key.categories.gameplay");
    /** keyBindings: all bindings of the options screen (mods add theirs) */
    public KeyBinding[] field_74324_K = {field_74351_w, field_74370_x, field_74368_y, field_74366_z, field_74314_A,
            field_74311_E, field_151444_V, field_74312_F, field_74313_G};

    /** host: the user holds (or lets go of) a key code (negative = mouse button - 100) */
    public static void setPhysical(int code, boolean down) {
        if (down) PHYSICAL.add(code); else PHYSICAL.remove(code);
    }

    /** isKeyDown: the physical state of the binding's key or mouse button */
    public static boolean func_100015_a(KeyBinding key) {
        int code = key.func_151463_i();
        if (code == 0) return false;
        // A code marked by setPhysical counts as held even without an LWJGL display. With no
        // created Mouse or Keyboard the answer is false, while Minecraft queries LWJGL directly.
        if (PHYSICAL.contains(code)) return true;
        if (code < 0) return Mouse.isCreated() && Mouse.isButtonDown(code + 100);
        return Keyboard.isCreated() && Keyboard.isKeyDown(code);
    }

    /** getKeyDisplayString */
    public static String func_74298_c(int code) {
        // The "Button n" text is fixed here; Minecraft builds it from a translated string.
        return code < 0 ? "Button " + (code + 101) : Keyboard.getKeyName(code);
    }
}
