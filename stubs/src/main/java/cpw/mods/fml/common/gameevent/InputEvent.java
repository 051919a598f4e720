// Stand-in for FML 1.7.10 (cpw.mods.fml.common.gameevent.InputEvent): posted after keyboard input.
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.Event;

public class InputEvent extends Event {
    public static class KeyInputEvent extends InputEvent {}
}
