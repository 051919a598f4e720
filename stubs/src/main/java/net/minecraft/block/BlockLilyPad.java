// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockLilyPad): the lily pad, a thin plant that can be stood on.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockLilyPad extends BlockBush {
    public BlockLilyPad() {
        super(Material.field_151585_k);
        bounds(0, 0, 0, 1, 0.015625, 1).collides(true);
    }
}
