/*
 * Draws the explorer's route, dig preview, structure waypoint and the solver's current target tile
 * as lines and box outlines in world space once the world has rendered. Each frame it reads the
 * route and markers from the Explorer and the active action from the SolverSession, and it keeps
 * no state of its own between frames. The tessellator translation is set to the negative camera
 * position first and reset to zero at the end, so every vertex can be given in block coordinates.
 */
package com.ralsato.lootgamesolver.client.ui;

import com.ralsato.lootgamesolver.client.puzzle.SolverSession;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.core.SolverAction;
import com.ralsato.lootgamesolver.explorer.Explorer;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.AxisAlignedBB;
import net.minecraftforge.client.event.RenderWorldLastEvent;

/** Draws the route, the dig preview, the structure waypoint and the solver's target tile in the world. */
public final class WorldOverlayRenderer {
	/**
	 * Draw mode codes handed to the tessellator: 1 draws separate line pairs, 3 a connected strip.
	 */
	private static final int LINES = 1, LINE_STRIP = 3;
	private final SolverSession session;
	private final Explorer exploration;

	public WorldOverlayRenderer(SolverSession session, Explorer exploration) {
		this.session = session;
		this.exploration = exploration;
	}

	@SubscribeEvent
	public void onRenderWorldLast(RenderWorldLastEvent ev) {
		Minecraft mc = Minecraft.func_71410_x();
		EntityClientPlayerMP p = mc.field_71439_g;
		if (!LootGameSolverConfig.showOverlay || p == null || mc.field_71441_e == null) return;
		Tessellator t = Tessellator.field_78398_a;
		// Block coordinates are drawn relative to the camera, which sits at the interpolated player.
		t.func_78373_b(-(p.field_70142_S + (p.field_70165_t - p.field_70142_S) * ev.partialTicks),
				-(p.field_70137_T + (p.field_70163_u - p.field_70137_T) * ev.partialTicks),
				-(p.field_70136_U + (p.field_70161_v - p.field_70136_U) * ev.partialTicks));
		List<int[]> route = exploration.navigationRoute();
		// A route of one point has no segment to draw, so the strip needs at least two points.
		if (route.size() > 1) {
			t.func_78371_b(LINE_STRIP);
			for (int[] step : route) {
				// Entries are {x, y, z} or {x, y, z, water}; water steps are drawn blue.
				boolean water = step.length > 3 && step[3] != 0;
				// The colour is set before each vertex, so every point carries its own colour:
				// green on land, blue in water.
				t.func_78369_a(0.2F, water ? 0.5F : 1.0F, water ? 1.0F : 0.3F, 0.8F);
				// Points sit at the block centre and 0.1 above the feet cell floor so the line is
				// not hidden in the ground.
				t.func_78377_a(step[0] + 0.5, step[1] + 0.1, step[2] + 0.5);
			}
			t.func_78381_a();
		}
		for (int[] block : exploration.excavationPreview()) box(block, 0xFFAA00);
		int[] waypoint = exploration.structureWaypoint();
		if (waypoint != null) {
			box(waypoint, 0xAA00FF);
			t.func_78371_b(LINES);
			t.func_78369_a(0.7F, 0.0F, 1.0F, 0.8F);
			t.func_78377_a(waypoint[0] + 0.5, waypoint[1] + 1, waypoint[2] + 0.5);
			// The vertical line runs from the top of the waypoint block up to the label height,
			// and never below the block top.
			t.func_78377_a(waypoint[0] + 0.5, Math.max(waypoint[1] + 1, exploration.waypointLabelY()), waypoint[2] + 0.5);
			t.func_78381_a();
		}
		SolverAction action = session.getActiveAction();
		int[] tile = action == null ? null : session.getBlockPos(action.position);
		// Flag targets are outlined red and other actions green; an action whose position has no
		// block gives a null tile and no box.
		if (tile != null) box(tile, action.type == SolverAction.Type.FLAG ? 0xFF3333 : 0x33FF33);
		// Clears the translation so later drawing with the shared tessellator is not offset.
		t.func_78373_b(0, 0, 0);
	}

	private static void box(int[] b, int color) {
		// The box is grown by 0.002 on every side so its edges sit just outside the block faces.
		RenderGlobal.func_147590_a(AxisAlignedBB.func_72330_a(b[0] - 0.002, b[1] - 0.002, b[2] - 0.002,
				b[0] + 1.002, b[1] + 1.002, b[2] + 1.002), color);
	}
}
