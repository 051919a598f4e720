// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.common.block.MSActivatorBlock): the minesweeper floor activator.
package ru.timeconqueror.lootgames.common.block;

public class MSActivatorBlock extends ActivatorBlock {
    public static final MSActivatorBlock INSTANCE = new MSActivatorBlock();

    public MSActivatorBlock() { super("minesweeper"); }
}
