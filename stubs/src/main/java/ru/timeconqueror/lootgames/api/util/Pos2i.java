// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.api.util.Pos2i): a cell position on a game board.
package ru.timeconqueror.lootgames.api.util;

public class Pos2i {
    private final int x, y;

    public Pos2i(int x, int y) { this.x = x; this.y = y; }

    public int getX() { return x; }

    public int getY() { return y; }

    @Override public boolean equals(Object o) { return o instanceof Pos2i && ((Pos2i) o).x == x && ((Pos2i) o).y == y; }

    @Override public int hashCode() { return 31 * x + y; }
}
