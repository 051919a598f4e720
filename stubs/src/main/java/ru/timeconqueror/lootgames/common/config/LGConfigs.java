// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.common.config.LGConfigs): the reward loot table of each
// game's stage, named "lootgames:<gol|minesweeper|sudoku>_stage_<1..4>" (ChestGenHooks has them empty here).
package ru.timeconqueror.lootgames.common.config;

import net.minecraft.world.World;

public class LGConfigs {
    public static final Rewards REWARDS = new Rewards();

    public static class Rewards {
        public final GameRewards rewardsGol = new GameRewards("gol");
        public final GameRewards rewardsMinesweeper = new GameRewards("minesweeper");
        public final GameRewards rewardsSudoku = new GameRewards("sudoku");
    }

    public static class GameRewards {
        private final String game;

        GameRewards(String game) { this.game = game; }

        public StageReward getStage1() { return new StageReward(game + "_stage_1"); }

        public StageReward getStage2() { return new StageReward(game + "_stage_2"); }

        public StageReward getStage3() { return new StageReward(game + "_stage_3"); }

        public StageReward getStage4() { return new StageReward(game + "_stage_4"); }
    }

    public static class StageReward {
        private final String table;

        StageReward(String table) { this.table = "lootgames:" + table; }

        public String getLootTable(World world) { return table; }
    }
}
