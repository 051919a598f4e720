// Stand-in for Minecraft 1.7.10 (net.minecraft.client.entity.EntityPlayerSP): the local player: movement input,
// screens it opens and closes.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiChest;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.util.MovementInput;
import net.minecraft.world.World;

public abstract class EntityPlayerSP extends EntityPlayer {
    protected final Minecraft mc;
    /** movementInput */
    public MovementInput field_71158_b = new MovementInput();
    private int nextWindowId;

    public EntityPlayerSP(Minecraft mc, World world) {
        super(world);
        this.mc = mc;
    }

    @Override public void func_71053_j() {
        super.func_71053_j();
        mc.func_147108_a(null);
    }

    @Override public void openChest(IInventory inv) {
        GuiChest gui = new GuiChest(field_71071_by, inv);
        // The id cycles 1 to 100 the way a server player's does, while a vanilla client takes it
        // from the open-window packet.
        nextWindowId = nextWindowId % 100 + 1;
        gui.field_147002_h.field_75152_c = nextWindowId;
        mc.func_147108_a(gui);
    }
}
