/*
 * Drives Baritone's block-interaction API entirely through reflection, so this code loads and runs
 * whether or not Baritone is on the classpath. startBreaking and stopBreaking reach the
 * interaction object through interaction(), while click repeats the same provider chain inline;
 * each builds a BetterBlockPos and a ForgeDirection from plain coordinates and a side index before
 * invoking. Success is judged only by the returned status printing as "ATTEMPTED", and reflective
 * or linkage errors become false or are dropped. Only click has a fallback: when BaritoneAPI is
 * absent it clicks through the player controller directly.
 */
package com.ralsato.lootgamesolver.minecraft;

import net.minecraft.client.Minecraft;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraftforge.common.util.ForgeDirection;

public final class BaritoneBlockBridge {

    private BaritoneBlockBridge() {
    }

    /**
     * The three int fields of hit become the BetterBlockPos, its side field is mapped through
     * ForgeDirection.getOrientation, and its Vec3 field is passed as the hit vector.
     */
    static boolean startBreaking(MovingObjectPosition hit) {
        try {
            Object interaction = interaction();
            Class<?> blockPosClass = Class.forName("baritone.api.utils.BetterBlockPos");
            Object blockPos = blockPosClass.getConstructor(int.class, int.class, int.class)
                    .newInstance(hit.field_72311_b, hit.field_72312_c, hit.field_72309_d);
            Object status = Class.forName("baritone.api.utils.IBlockInteraction")
                    .getMethod("startBreaking", blockPosClass, ForgeDirection.class, Vec3.class)
                    .invoke(interaction, blockPos, ForgeDirection.getOrientation(hit.field_72310_e),
                            hit.field_72307_f);
            // String.valueOf turns a null status into "null", so null and every status other than
            // ATTEMPTED yield false.
            return "ATTEMPTED".equals(String.valueOf(status));
        } catch (ReflectiveOperationException | LinkageError failure) {
            return false;
        }
    }

    /**
     * Errors are ignored, so FoliageClearer can call this unconditionally from reset and its
     * timeout paths.
     */
    static void stopBreaking() {
        try {
            Class.forName("baritone.api.utils.IBlockInteraction").getMethod("stopBreaking")
                    .invoke(interaction());
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    /**
     * Resolves the primary Baritone's block-interaction object afresh on each call; nothing is
     * cached between calls.
     */
    private static Object interaction() throws ReflectiveOperationException {
        Object provider = Class.forName("baritone.api.BaritoneAPI")
                .getMethod("getProvider").invoke(null);
        Object baritone = Class.forName("baritone.api.IBaritoneProvider")
                .getMethod("getPrimaryBaritone").invoke(provider);
        return Class.forName("baritone.api.IBaritone")
                .getMethod("getBlockInteraction").invoke(baritone);
    }

    /**
     * Returns true after a fallback click, or when Baritone reports ATTEMPTED for attackBlock or
     * useBlock; any reflective failure on the Baritone path returns false.
     */
    public static boolean click(Minecraft mc, int x, int y, int z, int side, Vec3 hit,
                                boolean attack) {
        Class<?> baritone;
        try {
            baritone = Class.forName("baritone.api.BaritoneAPI");
        } catch (ClassNotFoundException absent) {
            if (attack) {
                mc.field_71442_b.func_78743_b(x, y, z, side);
            } else {
                mc.field_71442_b.func_78760_a(mc.field_71439_g, mc.field_71441_e, mc.field_71439_g.func_70694_bm(), x, y, z, side, hit);
            }
            mc.field_71439_g.func_71038_i();
            return true;
        } catch (LinkageError failure) {
            return false;
        }
        try {
            Object provider = baritone.getMethod("getProvider").invoke(null);
            Object primary = Class.forName("baritone.api.IBaritoneProvider")
                    .getMethod("getPrimaryBaritone").invoke(provider);
            Object interaction = Class.forName("baritone.api.IBaritone")
                    .getMethod("getBlockInteraction").invoke(primary);
            Class<?> positionClass = Class.forName("baritone.api.utils.BetterBlockPos");
            Object position = positionClass.getConstructor(
                    int.class, int.class, int.class).newInstance(x, y, z);
            Class<?> interactionClass = Class.forName("baritone.api.utils.IBlockInteraction");
            ForgeDirection direction = ForgeDirection.getOrientation(side);
            // Both Baritone calls pass false for every trailing boolean; useBlock takes one more
            // flag than attackBlock.
            Object status = attack
                    ? interactionClass.getMethod("attackBlock", positionClass, ForgeDirection.class,
                    Vec3.class, boolean.class).invoke(interaction, position, direction, hit, false)
                    : interactionClass.getMethod("useBlock", positionClass, ForgeDirection.class,
                    Vec3.class, boolean.class, boolean.class)
                    .invoke(interaction, position, direction, hit, false, false);
            return "ATTEMPTED".equals(String.valueOf(status));
        } catch (ReflectiveOperationException | LinkageError failure) {
            return false;
        }
    }
}
