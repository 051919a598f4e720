// Stand-in for Minecraft 1.7.10 (net.minecraft.client.multiplayer.PlayerControllerMP): the player's clicks, each
// recorded in a log; a right click reaches the block's activate method (or places a held block), a left click its
// click method (and breaks it at once when that takes no time), a window click the open container, which the
// server confirms on the connection.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.S32PacketConfirmTransaction;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public class PlayerControllerMP {
    private final Minecraft mc;
    /** host: every call, one line each */
    public final List<String> log = new ArrayList<>();

    public PlayerControllerMP(Minecraft mc) { this.mc = mc; }

    /** getBlockReachDistance */
    public float func_78757_d() { return creative() ? 5.0F : 4.5F; }

    private boolean creative() { return mc.field_71439_g != null && mc.field_71439_g.field_71075_bZ.field_75098_d; }

    /** clickBlock: blocks that take no time (or any block in creative) break at once; no slower breaking here */
    public void func_78743_b(int x, int y, int z, int side) {
        log.add("clickBlock " + x + " " + y + " " + z + " " + side);
        World w = mc.field_71441_e;
        Block b = w.func_147439_a(x, y, z);
        if (b.isAir(w, x, y, z)) return;
        b.func_149699_a(w, x, y, z, mc.field_71439_g);
        if (creative() || b.func_149737_a(mc.field_71439_g, w, x, y, z) >= 1.0F) w.setBlock(x, y, z, Blocks.field_150350_a);
    }

    /** resetBlockRemoving */
    public void func_78767_c() {}

    /** updateController: would send the selected hotbar slot (no server here) */
    public void func_78765_e() {}

    /** onPlayerRightClick: the block's activate method, else a held block is placed against the face */
    public boolean func_78760_a(EntityPlayer player, World world, ItemStack held, int x, int y, int z, int side, Vec3 hit) {
        log.add("rightClick " + x + " " + y + " " + z + " " + side);
        Block b = world.func_147439_a(x, y, z);
        if ((!player.func_70093_af() || held == null)
                && b.func_149727_a(world, x, y, z, player, side, (float) (hit.field_72450_a - x), (float) (hit.field_72448_b - y), (float) (hit.field_72449_c - z))) {
            return true;
        }
        // Only ItemBlocks act here, while vanilla also runs any other held item's onItemUse
        // through tryPlaceItemIntoWorld.
        if (held == null || !(held.func_77973_b() instanceof ItemBlock)) return false;
        if (!b.isReplaceable(world, x, y, z)) {
            int[][] off = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
            x += off[side][0]; y += off[side][1]; z += off[side][2];
            if (!world.func_147439_a(x, y, z).isReplaceable(world, x, y, z)) return false;
        }
        // The stack's damage is used as metadata as it is, while vanilla passes it through
        // getMetadata and onBlockPlaced, which orient stairs, logs and slabs.
        world.setBlock(x, y, z, ((ItemBlock) held.func_77973_b()).field_150939_a, held.func_77960_j());
        if (!player.field_71075_bZ.field_75098_d && --held.field_77994_a <= 0) removeHeld(player, held);
        return true;
    }

    /** sendUseItem: the held item's right click */
    public boolean func_78769_a(EntityPlayer player, World world, ItemStack held) {
        log.add("useItem " + held);
        // Only a different returned stack counts as use, and it is not stored, while vanilla also
        // counts a changed stack size and puts the result in the held slot.
        return held != null && held.func_77973_b().func_77659_a(held, world, player) != held;
    }

    private static void removeHeld(EntityPlayer player, ItemStack held) {
        ItemStack[] main = player.field_71071_by.field_70462_a;
        for (int i = 0; i < main.length; i++) if (main[i] == held) main[i] = null;
    }

    /** windowClick: the click on the open container */
    public ItemStack func_78753_a(int windowId, int slot, int button, int mode, EntityPlayer player) {
        log.add("windowClick " + windowId + " " + slot + " " + button + " " + mode);
        short action = ++player.field_71070_bA.field_75153_a;
        ItemStack result = player.field_71070_bA.func_75144_a(slot, button, mode, player);
        // the server makes the same click and confirms it by window and action number
        mc.netHandler.func_147298_b().receive(new S32PacketConfirmTransaction(windowId, action, true));
        return result;
    }

    /** interactWithEntitySendPacket: a chest minecart opens */
    public boolean func_78768_b(EntityPlayer player, Entity target) {
        log.add("interact " + target);
        if (!(target instanceof IInventory)) return false;
        player.openChest((IInventory) target);
        return true;
    }
}
