// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockChest): a chest (or trapped chest); right click opens its
// tile entity, joined with a chest of the same kind beside it into a double chest.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryLargeChest;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.world.World;

public class BlockChest extends BlockContainer {
    public BlockChest() {
        super(Material.field_151575_d);
        hardness(2.5F).tool("axe", 0).bounds(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375);
    }

    @Override public boolean hasTileEntity(int meta) { return true; }

    @Override public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) {
        IInventory inv = inventoryAt(world, x, y, z);
        if (inv == null) return false;
        player.openChest(inv);
        return true;
    }

    /** the chest's inventory, a double chest when one of this kind stands beside it (west/north is the upper part) */
    public IInventory inventoryAt(World world, int x, int y, int z) {
        // Unlike vanilla, a solid block or a sitting ocelot above the chest does not stop it from
        // opening.
        TileEntity own = world.func_147438_o(x, y, z);
        if (!(own instanceof IInventory)) return null;
        int[][] sides = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}};
        for (int i = 0; i < 4; i++) {
            int ax = x + sides[i][0], az = z + sides[i][1];
            TileEntity other = world.func_147438_o(ax, y, az);
            if (world.func_147439_a(ax, y, az) == this && other instanceof TileEntityChest) {
                return i < 2 ? new InventoryLargeChest("container.chestDouble", (IInventory) other, (IInventory) own)
                        : new InventoryLargeChest("container.chestDouble", (IInventory) own, (IInventory) other);
            }
        }
        return (IInventory) own;
    }
}
