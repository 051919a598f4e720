// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.common.block.GOLActivatorBlock): the gol floor activator.
package ru.timeconqueror.lootgames.common.block;

public class GOLActivatorBlock extends ActivatorBlock {
    public static final GOLActivatorBlock INSTANCE = new GOLActivatorBlock();

    public GOLActivatorBlock() { super("gol"); }
}
