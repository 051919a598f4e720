// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.common.block.SudokuActivatorBlock): the sudoku floor activator.
package ru.timeconqueror.lootgames.common.block;

public class SudokuActivatorBlock extends ActivatorBlock {
    public static final SudokuActivatorBlock INSTANCE = new SudokuActivatorBlock();

    public SudokuActivatorBlock() { super("sudoku"); }
}
