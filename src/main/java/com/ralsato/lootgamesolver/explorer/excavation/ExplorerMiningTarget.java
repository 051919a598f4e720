/*
 * Searches a block's surface for a point the player's eye can reach in a straight line, to aim at
 * before digging. It samples a 3x3 grid on each of six faces and traces a ray from the eye to each
 * point. It returns the first point whose hit lands on that block and face within reach, or null.
 */
package com.ralsato.lootgamesolver.explorer.excavation;

import com.ralsato.lootgamesolver.explorer.trail.ExplorerTerrain;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;

/**
 * Finds a visible crosshair point on a planned block within reach.
 *
 * <p>Snow layers are sampled below their actual top height, and foliage
 * accepts a hit on any face.</p>
 */
public final class ExplorerMiningTarget {
    private ExplorerMiningTarget() {}

    public static Vec3 visibleMiningPoint(Minecraft mc, int x, int y, int z) {
        final Vec3 eye = Vec3.func_72443_a(mc.field_71439_g.field_70165_t,
                mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e(), mc.field_71439_g.field_70161_v);
        // The loop nests u, then v, then face, so the centre of every face is tried before any
        // off-centre point.
        final double[] uvs = {.5, .3, .7};
        double topFraction = 1.0;
        final Block b = mc.field_71441_e.func_147439_a(x, y, z);
        if (b == Blocks.field_150431_aC) {
            b.func_149719_a(mc.field_71441_e, x, y, z);
            final AxisAlignedBB bb = b.func_149633_g(mc.field_71441_e, x, y, z);
            // Snow's top height, as a fraction of a block clamped to 0.01..1, scales every
            // sample's y; for example, a top 0.125 above y puts the top-face sample at 0.98 *
            // 0.125.
            if (bb != null) topFraction = Math.max(.01, Math.min(1.0, bb.field_72337_e - y));
        }
        // Points sit 0.02 inside a face: 2 at z+0.02, 3 at z+0.98, 4 at x+0.02, 5 at x+0.98, 0 at
        // the bottom and 1 at the top; side faces are tried first.
        final int[] faces = {2, 3, 4, 5, 1, 0};
        for (double u : uvs) for (double v : uvs) for (int face : faces) {
            final double dx = face == 4 ? .02 : face == 5 ? .98 : u;
            final double dy = face == 0 ? .02 : face == 1 ? .98 : face >= 4 ? u : v;
            final double dz = face == 2 ? .02 : face == 3 ? .98 : face >= 4 ? v : face <= 1 ? v : u;
            final Vec3 point = Vec3.func_72443_a(x + dx, y + dy * topFraction, z + dz);
            final MovingObjectPosition mop = mc.field_71441_e.func_72933_a(eye, point);
            // Foliage accepts a hit on any side; reach is compared squared against the smaller of
            // 4.2 and the controller reach.
            if (mop != null && mop.field_72311_b == x && mop.field_72312_c == y && mop.field_72309_d == z
                    && (mop.field_72310_e == face || ExplorerTerrain.isFoliage(b))
                    && eye.func_72436_e(mop.field_72307_f) <= Math.pow(Math.min(4.2, mc.field_71442_b.func_78757_d()), 2)) return point;
        }
        return null;
    }
}
