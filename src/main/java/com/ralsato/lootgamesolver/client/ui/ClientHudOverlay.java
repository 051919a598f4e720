/*
 * Builds the status lines shown at the top left each time Forge fires the text overlay event, and
 * draws a stretched panel texture behind them. render reads the shared state held by ClientHooks,
 * such as the solver session, explorer, reward looter and counters, and collects the lines. It
 * sizes the panel from the widest line and the line count, draws it through drawNineSlice, then
 * inserts the lines at the front of the event's left list so they sit on that panel.
 */
package com.ralsato.lootgamesolver.client.ui;

import com.ralsato.lootgamesolver.client.ClientHooks;
import com.ralsato.lootgamesolver.client.Keybinds;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.Explorer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/** The HUD: a panel of solver and explorer status, the explore key, distances and counters, at the top left. */
public final class ClientHudOverlay {
	/** Side of the square panel texture and of its corners, in pixels. */
	private static final int TEXTURE = 16, CORNER = 4;

	private ClientHudOverlay() {
	}

	public static void render(ClientHooks hooks, RenderGameOverlayEvent.Text ev) {
		Minecraft mc = Minecraft.func_71410_x();
		// Nothing is drawn or added while the overlay is off or before a player and world exist,
		// so the explorer and session are never queried without a world.
		if (!LootGameSolverConfig.showOverlay || mc.field_71439_g == null || mc.field_71441_e == null) return;
		Explorer ex = hooks.exploration;
		// Looting counts both a pending return to the reward and an active looter; it can make the
		// explorer block show and adds the chest distance line.
		boolean looting = hooks.rewardReturnPending || hooks.rewardLooter.active();
		List<String> lines = new ArrayList<>();
		lines.add("§6LootGameSolver");
		lines.add("Solver: " + StatusText.solver(hooks.session.getStatus()));
		if (ClientHooks.explorerHudActive(ex.navigating(), looting, hooks.explorationDriven,
				hooks.session.isActive(), hooks.autoPuzzle.isActive(), hooks.storageRecovery != null)) {
			lines.add("Explorer: " + ex.navigationStatus());
			lines.add("Target: " + ex.hud(mc));
			int checkpoint = ex.checkpointDistance(mc);
			// A checkpoint distance of zero or less is treated as none and leaves the line out.
			if (checkpoint > 0) lines.add("Checkpoint: " + checkpoint + "m");
			if (looting) lines.add("Chest: " + hooks.rewardLooter.chestDistance(mc) + "m");
		}
		lines.add("[" + GameSettings.func_74298_c(Keybinds.explore.func_151463_i()) + "] "
				+ ClientHooks.explorerKeyLabel(ex.explorationAction().toUpperCase(Locale.ROOT), ex.navigating(),
				hooks.keyHandler.exploreHoldTicks, hooks.automationPaused));
		if (hooks.checkpointClearDoneTicks > 0) lines.add("§aCheckpoint cleared");
		// Ticks run 20 per second, so 1250 ticks give 62 seconds, shown as 1:02; minutes are never
		// folded into hours.
		long seconds = hooks.totalActiveTicks / 20;
		lines.add("Solved " + hooks.solvedPuzzles + String.format(" | %d:%02d", seconds / 60, seconds % 60)
				+ (hooks.wasInsideRoom ? " | In room" : ""));
		// Forge draws the left list from (2, 2), one line per font height; the panel goes behind it.
		int width = 0;
		for (String line : lines) width = Math.max(width, mc.field_71466_p.func_78256_a(line));
		// The extra 4 pixels of width and 3 of height pad the text; drawNineSlice raises either
		// side to at least 8 so the corners never overlap.
		drawNineSlice(ClientHooks.TEXTURE_UI_9SLICE, 0, 0, width + 4, lines.size() * mc.field_71466_p.field_78288_b + 3, mc);
		// Inserting at index 0 puts these lines before anything already in the left list, so they
		// line up with the panel drawn from the top left corner.
		ev.left.addAll(0, lines);
	}

	/** Fixed corners, edges stretched along their length, centre stretched both ways. */
	public static void drawNineSlice(ResourceLocation texture, int x, int y, int width, int height, Minecraft mc) {
		mc.func_110434_K().func_110577_a(texture);
		width = Math.max(width, 2 * CORNER);
		height = Math.max(height, 2 * CORNER);
		// Each axis is split into a fixed 4-pixel start, a stretched middle and a fixed 4-pixel
		// end, while uv and size pick the matching 4, 8 and 4 pixel bands of the 16-pixel texture;
		// for a panel 50 wide at x the columns start at x, x+4 and x+46 with widths 4, 42 and 4.
		int[] xs = {x, x + CORNER, x + width - CORNER}, ws = {CORNER, width - 2 * CORNER, CORNER};
		int[] ys = {y, y + CORNER, y + height - CORNER}, hs = {CORNER, height - 2 * CORNER, CORNER};
		int[] uv = {0, CORNER, TEXTURE - CORNER}, size = {CORNER, TEXTURE - 2 * CORNER, CORNER};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Each of the nine pieces scales its source region to the destination width and
				// height, with the whole texture given as 16 by 16.
				Gui.func_152125_a(xs[i], ys[j], uv[i], uv[j], size[i], size[j], ws[i], hs[j], TEXTURE, TEXTURE);
			}
		}
	}
}
