// Stand-in for the LootGames mod (a game stage): its id tells what the game waits for.
package ru.timeconqueror.lootgames.api.minigame;

public class Stage {
    private final String id;

    public Stage(String id) { this.id = id; }

    public String getID() { return id; }
}
