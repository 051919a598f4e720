// Stand-in for the LootGames mod (ru.timeconqueror.lootgames.minigame.gol.GameOfLight): a use click starts the game;
// each round shows a sequence of tiles (10 world ticks a tile), then waits for the player to press them in order.
// A right press is ACCEPTED; the last press of a round ends it (stage_complete, a longer sequence follows) or, on the
// last round, wins; a wrong press is DENIED and loses. The stages advance with the world clock.
package ru.timeconqueror.lootgames.minigame.gol;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.world.World;
import ru.timeconqueror.lootgames.api.minigame.LootGame;
import ru.timeconqueror.lootgames.api.minigame.Stage;
import ru.timeconqueror.lootgames.api.util.Pos2i;
import ru.timeconqueror.lootgames.common.block.tile.GOLMasterTile;

public class GameOfLight extends LootGame {
    static final int SHOW_TICKS = 10, EXPAND_TICKS = 20;
    private final int size, rounds;
    private final Random random;
    private int round;
    private long stageStart;
    private Stage stage = new Stage("waiting_start");
    MarkAppearance specialMarkAppearance;

    public GameOfLight(int size, int rounds, long seed) {
        this.size = size;
        this.rounds = rounds;
        random = new Random(seed);
    }

    public static GameOfLight place(World world, int x, int y, int z, int size, int rounds, long seed) {
        GameOfLight game = new GameOfLight(size, rounds, seed);
        return place(world, x, y, z, size, new GOLMasterTile(game), game);
    }

    public int getSize() { return size; }

    @Override public int getCurrentBoardSize() { return size; }

    @Override
    public Stage getStage() {
        long now = world.func_82737_E();
        if (stage instanceof SequenceStage && "show_sequence".equals(stage.getID())
                && now - stageStart >= (long) SHOW_TICKS * ((SequenceStage) stage).sequence.size()) {
            stage = new SequenceStage("waiting_for_sequence", ((SequenceStage) stage).sequence);
        } else if ("under_expanding".equals(stage.getID()) && now - stageStart >= EXPAND_TICKS) {
            showSequence();
        }
        return stage;
    }

    @Override
    public void onClick(Pos2i cell, boolean attack) {
        Stage current = getStage();
        if (attack) return;
        if ("waiting_start".equals(current.getID())) {
            showSequence();
            return;
        }
        if (!"waiting_for_sequence".equals(current.getID())) return;
        SequenceStage input = (SequenceStage) current;
        if (!input.sequence.get(input.currentSymbol).getPos().equals(cell)) {
            specialMarkAppearance = new MarkAppearance(State.DENIED);
            stage = new Stage("ended");
            message("msg.lootgames.lose");
            return;
        }
        specialMarkAppearance = new MarkAppearance(State.ACCEPTED);
        if (++input.currentSymbol < input.sequence.size()) return;
        if (++round < rounds) {
            stage = new Stage("under_expanding");
            stageStart = world.func_82737_E();
            message("msg.lootgames.stage_complete");
        } else {
            stage = new Stage("ended");
            message("msg.lootgames.win");
        }
    }

    /** a new round: round + 2 tiles to remember */
    private void showSequence() {
        List<Symbol> sequence = new ArrayList<>();
        for (int i = 0; i < round + 2; i++) sequence.add(new Symbol(new Pos2i(random.nextInt(size), random.nextInt(size))));
        stage = new SequenceStage("show_sequence", sequence);
        stageStart = world.func_82737_E();
    }

    public static class SequenceStage extends Stage {
        final List<Symbol> sequence;
        int currentSymbol;

        SequenceStage(String id, List<Symbol> sequence) {
            super(id);
            this.sequence = sequence;
        }
    }

    public static class Symbol {
        private final Pos2i pos;

        Symbol(Pos2i pos) { this.pos = pos; }

        public Pos2i getPos() { return pos; }
    }

    public enum State { ACCEPTED, DENIED }

    public static class MarkAppearance {
        private final State state;

        MarkAppearance(State state) { this.state = state; }

        public State getState() { return state; }
    }
}
