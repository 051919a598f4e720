/*
 * Checks two storage rules on a fresh client. ContainerClickConfirmation ties one container click
 * to the server's S32PacketConfirmTransaction answer. InventoryBaseline records the item kinds the
 * player's slots held, so that later stacks of the same kind in those slots are protected.
 */
package com.ralsato.lootgamesolver.client.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemTool;
import net.minecraft.network.play.server.S32PacketConfirmTransaction;

import org.junit.Before;
import org.junit.Test;

public class StorageRulesTest {
    private Minecraft mc;
    private EntityClientPlayerMP player;

    @Before
    public void setUp() {
        mc = new Minecraft(new File("target"));
        player = mc.loadWorld(new WorldClient());
    }

    @Test
    public void aClickCountsOnlyWhenTheServerAcceptsItInTheSameWindow() {
        player.openChest(new InventoryBasic("Box", true, 27));
        // Opening a 27-slot inventory gives the open container a window id in field_75152_c, which
        // every attach below uses.
        int window = player.field_71070_bA.field_75152_c;
        ContainerClickConfirmation first = ContainerClickConfirmation.attach(mc, window, 0, 1);
        // While the first confirmation is attached, any other attach returns null, whether it
        // names the same window or window + 1.
        assertNull(ContainerClickConfirmation.attach(mc, window, 1, 1));
        assertNull(ContainerClickConfirmation.attach(mc, window + 1, 1, 1));
        // An answer carrying 2 leaves the response at 0, meaning not yet answered. The refusing
        // answer carrying 1 then makes it -1.
        mc.netHandler.func_147298_b().receive(new S32PacketConfirmTransaction(window, (short) 2, true));
        assertEquals(0, first.response());
        mc.netHandler.func_147298_b().receive(new S32PacketConfirmTransaction(window, (short) 1, false));
        assertEquals(-1, first.response());
        // close releases the attachment, which is why the second attach on the same window
        // succeeds.
        first.close();

        ContainerClickConfirmation second = ContainerClickConfirmation.attach(mc, window, 0, 1);
        // Closing the screen with func_71053_j before any answer arrives also gives -1.
        player.func_71053_j();
        assertEquals(-1, second.response());
        second.close();
    }

    @Test
    public void theBaselineProtectsTheKindASlotHeldEvenWorn() {
        ItemStack pick = new ItemStack(new ItemTool("pickaxe", 6F, 2, 250), 1, 0);
        player.field_71071_by.field_70462_a[3] = pick;
        player.field_71071_by.field_70462_a[12] = new ItemStack(Blocks.field_150325_L, 5, 1);
        // The baseline is captured after slot 3 gets a pickaxe and slot 12 gets five
        // field_150325_L blocks with damage 1.
        InventoryBaseline baseline = InventoryBaseline.capture(mc);
        // The pickaxe kind is still protected at damage 120, and the block stack at size 64, so
        // wear and stack size are ignored. For the block, damage 2 is a different kind and is not
        // protected.
        assertTrue(baseline.protects(3, new ItemStack(pick.func_77973_b(), 1, 120)));
        assertTrue(baseline.protects(12, new ItemStack(Blocks.field_150325_L, 64, 1)));
        assertFalse(baseline.protects(12, new ItemStack(Blocks.field_150325_L, 5, 2)));
    }
}
