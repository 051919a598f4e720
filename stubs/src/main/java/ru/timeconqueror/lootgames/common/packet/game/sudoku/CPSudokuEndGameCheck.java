// Stand-in for the LootGames mod (CPSudokuEndGameCheck): the client asks the Sudoku game to check the filled board.
package ru.timeconqueror.lootgames.common.packet.game.sudoku;

import ru.timeconqueror.lootgames.api.util.Pos2i;

public class CPSudokuEndGameCheck {
    public CPSudokuEndGameCheck(Pos2i pos) {}
}
