// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.minigame.minesweeper.GameMineSweeper): the first use
// click lays the mines away from the clicked cell; use reveals (zeros spread), attack cycles flag / question / none.
// All safe cells revealed ends the level (stage_complete, next level waits to be opened) or, on the last, wins;
// revealing a mine loses.
package ru.timeconqueror.lootgames.minigame.minesweeper;

import java.util.Random;
import net.minecraft.world.World;
import ru.timeconqueror.lootgames.api.minigame.LootGame;
import ru.timeconqueror.lootgames.api.minigame.Stage;
import ru.timeconqueror.lootgames.api.util.Pos2i;
import ru.timeconqueror.lootgames.common.block.tile.MSMasterTile;

public class GameMineSweeper extends LootGame {
    public int currentLevel = 1;
    public boolean cIsGenerated;
    private final int levels;
    private final Random random;
    private Board board;
    private Stage stage = new Stage("waiting");

    public GameMineSweeper(int size, int bombs, int levels, long seed) {
        board = new Board(size, bombs);
        this.levels = levels;
        random = new Random(seed);
    }

    /** host: a size x size board with this many mines on each of its levels */
    public static GameMineSweeper place(World world, int x, int y, int z, int size, int bombs, int levels, long seed) {
        GameMineSweeper game = new GameMineSweeper(size, bombs, levels, seed);
        return place(world, x, y, z, size, new MSMasterTile(game), game);
    }

    public Board getBoard() { return board; }

    @Override public Stage getStage() { return stage; }

    @Override public int getCurrentBoardSize() { return board.size; }

    @Override
    public void onClick(Pos2i cell, boolean attack) {
        if ("ended".equals(stage.getID()) || !board.inside(cell.getX(), cell.getY())) return;
        if (!cIsGenerated) {
            if (attack) return;
            board.lay(cell.getX(), cell.getY(), random);
            cIsGenerated = true;
            stage = new Stage("playing");
        }
        MSField field = board.fields[cell.getX()][cell.getY()];
        if (!field.hidden) return;
        if (attack) {
            field.mark = Mark.values()[(field.mark.ordinal() + 1) % 3];
            return;
        }
        if (field.mark == Mark.FLAG) return;
        if (field.bomb) {
            field.hidden = false;
            stage = new Stage("ended");
            message("msg.lootgames.lose");
            return;
        }
        board.reveal(cell.getX(), cell.getY());
        if (!board.cleared()) return;
        if (currentLevel < levels) {
            currentLevel++;
            cIsGenerated = false;
            board = new Board(board.size, board.bombs);
            stage = new Stage("waiting");
            message("msg.lootgames.stage_complete");
        } else {
            stage = new Stage("ended");
            message("msg.lootgames.win");
        }
    }

    public enum Mark { NO_MARK, FLAG, QUESTION_MARK }

    public static class Type {
        private final int id;

        Type(int id) { this.id = id; }

        /** the clue (mines around); -1 for a mine */
        public int getId() { return id; }
    }

    public static class MSField {
        boolean hidden = true, bomb;
        int clue;
        Mark mark = Mark.NO_MARK;

        public boolean isHidden() { return hidden; }

        public Mark getMark() { return mark; }

        public Type getType() { return new Type(bomb ? -1 : clue); }
    }

    public static class Board {
        final int size, bombs;
        final MSField[][] fields;

        Board(int size, int bombs) {
            this.size = size;
            this.bombs = bombs;
            fields = new MSField[size][size];
            for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) fields[x][y] = new MSField();
        }

        public int size() { return size; }

        public int getBombCount() { return bombs; }

        public MSField getField(Pos2i pos) { return fields[pos.getX()][pos.getY()]; }

        boolean inside(int x, int y) { return x >= 0 && y >= 0 && x < size && y < size; }

        /** mines anywhere but in the 3 x 3 around the first click (anywhere but the cell itself when that leaves too little room) */
        void lay(int cx, int cy, Random random) {
            boolean wide = size * size - 9 >= bombs;
            for (int laid = 0; laid < bombs; ) {
                int x = random.nextInt(size), y = random.nextInt(size);
                if (fields[x][y].bomb || (wide ? Math.abs(x - cx) <= 1 && Math.abs(y - cy) <= 1 : x == cx && y == cy)) continue;
                fields[x][y].bomb = true;
                laid++;
            }
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            if (inside(x + dx, y + dy) && fields[x + dx][y + dy].bomb) fields[x][y].clue++;
                        }
                    }
                }
            }
        }

        void reveal(int x, int y) {
            if (!inside(x, y) || !fields[x][y].hidden || fields[x][y].bomb) return;
            fields[x][y].hidden = false;
            fields[x][y].mark = Mark.NO_MARK;
            if (fields[x][y].clue > 0) return;
            for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) reveal(x + dx, y + dy);
        }

        boolean cleared() {
            for (MSField[] column : fields) for (MSField field : column) if (field.hidden && !field.bomb) return false;
            return true;
        }
    }
}
