// Stand-in for FML 1.7.10 cpw.mods.fml.common.event.FMLPreInitializationEvent: built by the loader
// with the game's config folder and the mod's id.
package cpw.mods.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent extends FMLStateEvent {
    private final File configDir;
    private final String modId;

    public FMLPreInitializationEvent(File configDir, String modId) {
        this.configDir = configDir;
        this.modId = modId;
    }

    /** config/&lt;modid&gt;.cfg */
    public File getSuggestedConfigurationFile() {
        return new File(configDir, modId + ".cfg");
    }
}
