// Stand-in for the Baritone API: baritone.api.Settings, the settings the project reads or sets by name.
package baritone.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;

public final class Settings {
    // every Boolean setting starts false; settings.txt or the project's code turns them on
    public final Setting<List<Block>> blocksToAvoid = new Setting<List<Block>>(new ArrayList<Block>());
    public final Setting<Boolean> assumeWalkOnWater = new Setting<Boolean>(false);
    public final Setting<Boolean> assumeWalkOnLava = new Setting<Boolean>(false);
    public final Setting<Boolean> allowVines = new Setting<Boolean>(false);
    /**
     * This starts false here, though Baritone's own Settings defaults both allowWalkOnBottomSlab
     * and allowPlace to true.
     */
    public final Setting<Boolean> allowWalkOnBottomSlab = new Setting<Boolean>(false);
    public final Setting<Boolean> embeddedChatDisabled = new Setting<Boolean>(false);
    public final Setting<Boolean> allowInventory = new Setting<Boolean>(false);
    public final Setting<Boolean> allowPlace = new Setting<Boolean>(false);
    public final Setting<Boolean> surfaceOnly = new Setting<Boolean>(false);
    public final Setting<Boolean> sprint = new Setting<Boolean>(false);

    public static final class Setting<T> {
        public T value;

        public Setting(T value) {
            this.value = value;
        }
    }
}
