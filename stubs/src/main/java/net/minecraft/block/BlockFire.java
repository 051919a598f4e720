// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockFire): fire, passable and not hit by rays.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockFire extends Block {
    public BlockFire() { super(Material.field_151581_o); }
}
