// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.minigame.sudoku.GameSudoku): a 9 x 9 board of given
// digits; use steps an open cell's digit up (0..9, round), attack steps it down; the end-game check wins when the
// filled board is a valid Sudoku.
package ru.timeconqueror.lootgames.minigame.sudoku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import net.minecraft.world.World;
import ru.timeconqueror.lootgames.api.minigame.LootGame;
import ru.timeconqueror.lootgames.api.minigame.Stage;
import ru.timeconqueror.lootgames.api.util.Pos2i;
import ru.timeconqueror.lootgames.common.block.tile.SudokuTile;
import ru.timeconqueror.lootgames.common.packet.game.sudoku.CPSudokuEndGameCheck;

public class GameSudoku extends LootGame {
    private final Board board;
    private Stage stage = new Stage("game");

    /** givens[row][col], 0 = open */
    public GameSudoku(int[][] givens) { board = new Board(givens); }

    public static GameSudoku place(World world, int x, int y, int z, int[][] givens) {
        GameSudoku game = new GameSudoku(givens);
        return place(world, x, y, z, 9, new SudokuTile(game), game);
    }

    /**
     * host: a solved grid shuffled by the seed, with this many cells (at most 25) opened in the middle 5 x 5, all within
     * reach of a player standing on the centre tile (the stand-in player does not walk)
     */
    public static int[][] puzzle(long seed, int open) {
        Random random = new Random(seed);
        List<Integer> digits = new ArrayList<>();
        for (int d = 1; d <= 9; d++) digits.add(d);
        Collections.shuffle(digits, random);
        int[][] grid = new int[9][9];
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) grid[r][c] = digits.get((r * 3 + r / 3 + c) % 9);
        for (int opened = 0; opened < Math.min(open, 25); ) {
            int row = 2 + random.nextInt(5), col = 2 + random.nextInt(5);
            if (grid[row][col] == 0) continue;
            grid[row][col] = 0;
            opened++;
        }
        return grid;
    }

    public Board getBoard() { return board; }

    @Override public Stage getStage() { return stage; }

    @Override public int getCurrentBoardSize() { return 9; }

    @Override
    public void onClick(Pos2i cell, boolean attack) {
        int col = cell.getX(), row = cell.getY();
        if ("ended".equals(stage.getID()) || row < 0 || col < 0 || row > 8 || col > 8 || board.givens[row][col] != 0) return;
        board.player[row][col] = (board.player[row][col] + (attack ? 9 : 1)) % 10;
    }

    /** the packets the client sends to this game */
    public void sendFeedbackPacket(Object packet) {
        if (packet instanceof CPSudokuEndGameCheck && !"ended".equals(stage.getID()) && board.valid()) {
            stage = new Stage("ended");
            message("msg.lootgames.win");
        }
    }

    public static class Board {
        final int[][] givens, player = new int[9][9];

        Board(int[][] givens) { this.givens = givens; }

        public boolean isGenerated() { return true; }

        public int getPuzzleValue(int x, int y) { return givens[y][x]; }

        public int getPlayerValue(int x, int y) { return givens[y][x] != 0 ? 0 : player[y][x]; }

        boolean valid() {
            for (int i = 0; i < 9; i++) {
                int row = 0, col = 0, box = 0;
                for (int j = 0; j < 9; j++) {
                    row |= 1 << value(i, j);
                    col |= 1 << value(j, i);
                    box |= 1 << value(i / 3 * 3 + j / 3, i % 3 * 3 + j % 3);
                }
                if (row != 0x3FE || col != 0x3FE || box != 0x3FE) return false;
            }
            return true;
        }

        private int value(int row, int col) { return givens[row][col] != 0 ? givens[row][col] : player[row][col]; }
    }
}
