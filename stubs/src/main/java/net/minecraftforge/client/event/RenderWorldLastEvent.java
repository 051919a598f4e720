// Stand-in for Forge 1.7.10 net.minecraftforge.client.event.RenderWorldLastEvent: posted once per
// frame after the world is drawn, with the frame's partial tick.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderWorldLastEvent extends Event {
    public final float partialTicks;

    public RenderWorldLastEvent(float partialTicks) {
        this.partialTicks = partialTicks;
    }
}
