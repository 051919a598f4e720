/*
 * Drives SolverSession tick by tick on LootGames boards placed in the client world, and checks
 * that solving a minesweeper, sudoku or Game of Light board ends with the win message in the
 * player's chat. It also checks that a click the server never answers stops the session. Each test
 * places a board with its floor at y 63, stands the player over it and starts the session in SOLVE
 * mode. It then calls solveUntil, which advances the world clock by one before each session tick
 * and scans every chat line received so far for the translation key.
 */
package com.ralsato.lootgamesolver.client.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsato.lootgamesolver.core.ActionPlanner;
import com.ralsato.lootgamesolver.core.MiniGame;
import com.ralsato.lootgamesolver.minecraft.LootGamesBridge;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

import org.junit.Before;
import org.junit.Test;

import ru.timeconqueror.lootgames.minigame.gol.GameOfLight;
import ru.timeconqueror.lootgames.minigame.minesweeper.GameMineSweeper;
import ru.timeconqueror.lootgames.minigame.sudoku.GameSudoku;

/** The session solving stand-in LootGames boards laid in the floor at y 63, the player standing on them. */
public class SolverSessionTest {
    private Minecraft mc;
    private WorldClient world;
    private EntityClientPlayerMP player;
    /**
     * The session is built on this same bridge, and the minesweeper test also calls it directly
     * before starting the session.
     */
    private final LootGamesBridge bridge = new LootGamesBridge();
    private final SolverSession session = new SolverSession(bridge);

    @Before
    public void setUp() {
        // A new client, world and player are made before every test, so boards and chat lines from
        // one test never reach the next.
        mc = new Minecraft(new File("target"));
        world = new WorldClient();
        player = mc.loadWorld(world);
    }

    private void stand(double x, double z) {
        // The feet go to y 64, one level above the board layer at y 63, and field_70122_E is set
        // to true before the session looks at the player.
        player.setFeet(x, 64, z);
        player.field_70122_E = true;
    }

    /** ticks the session (and the world clock) until the key arrives in chat or the ticks run out */
    private boolean solveUntil(String key, int ticks) {
        // Chat is never cleared, so each scan sees every line since setUp. With ticks at 0 the
        // method returns false without ticking.
        for (int t = 0; t < ticks; t++) {
            world.totalTime++;
            session.tick(true);
            for (IChatComponent line : player.receivedChat) {
                // Only translation components match, compared by func_150268_i against the key, so
                // a plain-text line with the same words does not count.
                if (line instanceof ChatComponentTranslation && key.equals(((ChatComponentTranslation) line).func_150268_i())) return true;
            }
        }
        return false;
    }

    @Test
    public void solvesMinesweeperToItsWin() {
        GameMineSweeper game = GameMineSweeper.place(world, 0, 63, 0, 5, 3, 1, 11L);
        stand(2.5, 2.5);
        assertTrue(bridge.canOpenMinesweeperBoard(game));
        // The board is opened through the bridge before the session starts, and the session must
        // then report it as MINESWEEPER.
        assertTrue(bridge.activateBoardCenter(game));
        session.start(ActionPlanner.Mode.SOLVE);
        assertEquals(MiniGame.MINESWEEPER, session.getGame());
        assertTrue(solveUntil("msg.lootgames.win", 400));
        // The session is still active after the win, so reaching the win does not stop it.
        assertTrue(session.isActive());
    }

    @Test
    public void solvesSudokuAndSendsItsEndCheck() {
        GameSudoku.place(world, 0, 63, 0, GameSudoku.puzzle(3L, 12));
        stand(4.5, 4.5);
        session.start(ActionPlanner.Mode.SOLVE);
        assertTrue(solveUntil("msg.lootgames.win", 200));
    }

    @Test
    public void startsGameOfLightAndReplaysEachSequence() {
        GameOfLight.place(world, 0, 63, 0, 3, 2, 5L);
        stand(1.5, 1.5);
        session.start(ActionPlanner.Mode.SOLVE);
        // The session is already active right after start, before any tick has run.
        assertTrue(session.isActive());
        assertTrue(solveUntil("msg.lootgames.win", 400));
    }

    @Test
    public void unansweredClickTimesOutAndStopsTheSession() {
        GameSudoku.place(world, 0, 63, 0, openCentre());
        stand(4.5, 4.5);
        // The replaced controller's func_78760_a always returns false, so no click the session
        // sends ever changes the board.
        mc.field_71442_b = new PlayerControllerMP(mc) {
            @Override
            public boolean func_78760_a(EntityPlayer p, World w, ItemStack held, int x, int y, int z, int side, Vec3 hit) {
                return false; // the click is lost on its way
            }
        };
        session.start(ActionPlanner.Mode.SOLVE);
        // For 99 ticks there is no win and the session keeps waiting. The next 10 ticks, 109 in
        // all, pass its limit, so it stops with a status starting "Timed out".
        assertFalse(solveUntil("msg.lootgames.win", 99));
        assertTrue(session.isActive());
        solveUntil("msg.lootgames.win", 10);
        assertFalse(session.isActive());
        assertTrue(session.getStatus().startsWith("Timed out"));
    }

    /**
     * Takes a puzzle from GameSudoku.puzzle and empties the middle cell [4][4], so there is at
     * least one cell for the session to click.
     */
    private static int[][] openCentre() {
        int[][] givens = GameSudoku.puzzle(9L, 0);
        givens[4][4] = 0;
        return givens;
    }
}
