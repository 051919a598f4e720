// Stand-in for FML 1.7.10 (cpw.mods.fml.common.gameevent.TickEvent): tick events, posted at the start and end.
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.Event;

public class TickEvent extends Event {
    public enum Phase { START, END }

    public final Phase phase;

    public TickEvent(Phase phase) { this.phase = phase; }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
    }

    public static class RenderTickEvent extends TickEvent {
        /**
         * renderTickTime is dropped here, while FML keeps it in a public renderTickTime field.
         */
        public RenderTickEvent(Phase phase, float renderTickTime) { super(phase); }
    }
}
