/*
 * Drives ExplorerSustain.tick(mc, true, true) against a client whose player has foodLevel 14. With
 * only FLESH in slot 1, the first tick must return false. After BREAD is put in slot 4, further
 * ticks must make busy() true, set field_70461_c to 4 and leave a useItem entry last in
 * field_71442_b.log.
 */
package com.ralsato.lootgamesolver.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import org.junit.Test;

/** The explorer's sustain while routing: a hungry player eats safe food from the hotbar, never harmful food. */
public class ExplorerSustainTest {
    private static final ItemFood FLESH = (ItemFood) new ItemFood().register("minecraft:rotten_flesh");
    private static final ItemFood BREAD = (ItemFood) new ItemFood().register("minecraft:bread");

    @Test
    public void hungryWhileRoutingEatsSafeFoodOnly() {
        Minecraft mc = new Minecraft(new File("target"));
        EntityClientPlayerMP player = mc.loadWorld(new WorldClient());
        player.field_71071_by.field_70462_a[1] = new ItemStack(FLESH, 4, 0);
        ExplorerSustain sustain = new ExplorerSustain();
        player.func_71024_bL().foodLevel = 14;
        assertFalse("only harmful food: nothing eaten", sustain.tick(mc, true, true));
        player.field_71071_by.field_70462_a[4] = new ItemStack(BREAD, 2, 0);
        // The loop stops after 100 ticks, so a sustain that never starts eating fails the next
        // assertion instead of spinning forever.
        for (int t = 0; t < 100 && !sustain.busy(); t++) sustain.tick(mc, true, true);
        assertTrue(sustain.busy());
        assertEquals(4, player.field_71071_by.field_70461_c);
        assertTrue(mc.field_71442_b.log.get(mc.field_71442_b.log.size() - 1).startsWith("useItem"));
    }
}
