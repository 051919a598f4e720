/*
 * Declares accessors for a player controller's block-hitting flag, current block coordinates, game
 * type, held-item sync and destroy delay.
 */
package baritone.utils.accessor;

import baritone.api.utils.BetterBlockPos;

import net.minecraft.world.WorldSettings;

public interface IPlayerControllerMP {

    void setIsHittingBlock(boolean isHittingBlock);

    boolean isHittingBlock();

    int getCurrentBlockX();

    int getCurrentBlockY();

    int getCurrentBlockZ();

    /**
     * Builds a new position from the three coordinate getters on each call.
     */
    default BetterBlockPos getCurrentBlock() {
        return new BetterBlockPos(getCurrentBlockX(), getCurrentBlockY(), getCurrentBlockZ());
    }

    WorldSettings.GameType getCurrentGameType();

    void callSyncCurrentPlayItem();

    void setDestroyDelay(int destroyDelay);
}
