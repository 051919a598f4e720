// Stand-in for Forge 1.7.10 (net.minecraftforge.client.event.RenderGameOverlayEvent): HUD drawing events; Text carries
// the lines drawn on the left and right.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import java.util.ArrayList;

public class RenderGameOverlayEvent extends Event {
    /**
     * The partial tick is dropped here; Forge keeps it in the event's partialTicks field.
     */
    public RenderGameOverlayEvent(float partialTicks) {}

    public static class Text extends RenderGameOverlayEvent {
        public final ArrayList<String> left = new ArrayList<>(), right = new ArrayList<>();

        public Text(float partialTicks) { super(partialTicks); }
    }
}
