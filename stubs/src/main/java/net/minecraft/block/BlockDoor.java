// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockDoor): opens and closes on right click (metadata bit 4).
package net.minecraft.block;

import net.minecraft.block.material.Material;

/**
 * Fills the whole cell here, while Minecraft's door is a thin panel.
 */
public class BlockDoor extends BlockOpenable {
    public BlockDoor(Material material) { super(material); }
}
