// Stand-in for Minecraft 1.7.10 (net.minecraft.block.BlockFenceGate): opens and closes on right click (metadata bit 4).
package net.minecraft.block;

import net.minecraft.block.material.Material;

/**
 * Collides as a full cube here, while Minecraft's closed gate is thin and 1.5 blocks high.
 */
public class BlockFenceGate extends BlockOpenable {
    public BlockFenceGate(Material material) { super(material); }
}
