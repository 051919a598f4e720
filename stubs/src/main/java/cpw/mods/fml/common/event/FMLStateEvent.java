// Stand-in for FML 1.7.10 cpw.mods.fml.common.event.FMLStateEvent: base of the lifecycle events.
package cpw.mods.fml.common.event;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;

public abstract class FMLStateEvent {
    public Side getSide() {
        return FMLCommonHandler.instance().getSide();
    }
}
