// Stand-in for Minecraft 1.7.10 (net.minecraft.init.Blocks): the vanilla blocks as distinct instances of the right
// kinds and materials, registered under their "minecraft:" names.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBush;
import net.minecraft.block.BlockChest;
import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockFalling;
import net.minecraft.block.BlockFenceGate;
import net.minecraft.block.BlockFire;
import net.minecraft.block.BlockLilyPad;
import net.minecraft.block.BlockSlab;
import net.minecraft.block.BlockSnow;
import net.minecraft.block.BlockStairs;
import net.minecraft.block.material.Material;

/**
 * Only these few dozen of Minecraft's blocks are defined here; others, such as grass, sand or
 * logs, do not exist.
 */
public class Blocks {
    private static Block b(String name, Block block) { return block.name(name).register(name); }
    private static Block b(String name, Material m, float hardness, String tool) { return b(name, new Block(m).hardness(hardness).tool(tool, 0)); }
    private static Block plant(String name, Material m) { return b(name, new BlockBush(m).bounds(0.1, 0, 0.1, 0.9, 0.8, 0.9)); }

    /** air */
    public static final Block field_150350_a = b("air", new Block(Material.field_151579_a).opaque(false));
    public static final Block field_150348_b = b("stone", Material.field_151576_e, 1.5F, "pickaxe");
    /** dirt */
    public static final Block field_150346_d = b("dirt", Material.field_151578_c, 0.5F, "shovel");
    /** cobblestone */
    public static final Block field_150347_e = b("cobblestone", Material.field_151576_e, 2.0F, "pickaxe");
    public static final Block field_150344_f = b("planks", Material.field_151575_d, 2.0F, "axe");
    /**
     * Water and lava here are plain blocks with no flow level, unlike Minecraft's liquid block
     * classes.
     */
    public static final Block field_150358_i = b("flowing_water", new Block(Material.field_151586_h).hardness(100F));
    public static final Block field_150355_j = b("water", new Block(Material.field_151586_h).hardness(100F));
    public static final Block field_150356_k = b("flowing_lava", new Block(Material.field_151587_i).hardness(100F));
    public static final Block field_150353_l = b("lava", new Block(Material.field_151587_i).hardness(100F));
    public static final Block field_150351_n = b("gravel", new BlockFalling(Material.field_151595_p).hardness(0.6F).tool("shovel", 0));
    public static final Block field_150362_t = b("leaves", new Block(Material.field_151584_j).hardness(0.2F).opaque(false));
    /** glass */
    public static final Block field_150359_w = b("glass", new Block(Material.field_151592_s).hardness(0.3F).opaque(false));
    /** web */
    public static final Block field_150321_G = b("web", new Block(Material.field_151569_G).hardness(4.0F).opaque(false).collides(false));
    public static final Block field_150329_H = plant("tallgrass", Material.field_151582_l);
    public static final Block field_150325_L = b("wool", Material.field_151580_n, 0.8F, null);
    public static final Block field_150334_T = b("double_stone_slab", new BlockSlab(true, Material.field_151576_e).hardness(2.0F).tool("pickaxe", 0));
    public static final Block field_150333_U = b("stone_slab", new BlockSlab(false, Material.field_151576_e).hardness(2.0F).tool("pickaxe", 0));
    /** fire */
    public static final Block field_150480_ab = b("fire", new BlockFire());
    /** chest */
    public static final Block field_150486_ae = b("chest", new BlockChest());
    /** farmland */
    public static final Block field_150458_ak = b("farmland", new Block(Material.field_151578_c).hardness(0.6F).tool("shovel", 0).bounds(0, 0, 0, 1, 0.9375, 1));
    public static final Block field_150466_ao = b("wooden_door", new BlockDoor(Material.field_151575_d).hardness(3.0F).tool("axe", 0));
    /** ladder */
    public static final Block field_150468_ap = b("ladder", new Block(Material.field_151594_q).hardness(0.4F).tool("axe", 0).collides(true).bounds(0, 0, 0.875, 1, 1, 1));
    public static final Block field_150446_ar = b("stone_stairs", new BlockStairs(Material.field_151576_e).hardness(2.0F).tool("pickaxe", 0).opaque(false));
    /** iron_door */
    public static final Block field_150454_av = b("iron_door", new BlockDoor(Material.field_151573_f).hardness(5.0F).tool("pickaxe", 0));
    /** snow_layer */
    public static final Block field_150431_aC = b("snow_layer", new BlockSnow().hardness(0.1F).tool("shovel", 0));
    /** ice */
    public static final Block field_150432_aD = b("ice", new Block(Material.field_151588_w).hardness(0.5F).tool("pickaxe", 0).opaque(false));
    /** snow */
    public static final Block field_150433_aE = b("snow", Material.field_151596_z, 0.2F, "shovel");
    /** cactus */
    public static final Block field_150434_aF = b("cactus", new Block(Material.field_151570_A).hardness(0.4F).opaque(false).bounds(0.0625, 0, 0.0625, 0.9375, 1, 0.9375));
    /** soul_sand */
    public static final Block field_150425_aM = b("soul_sand", new Block(Material.field_151595_p).hardness(0.5F).tool("shovel", 0).bounds(0, 0, 0, 1, 0.875, 1));
    public static final Block field_150424_aL = b("netherrack", Material.field_151576_e, 0.4F, "pickaxe");
    /** portal */
    public static final Block field_150427_aO = b("portal", new Block(Material.field_151567_E).hardness(-1.0F).opaque(false));
    /** vine */
    public static final Block field_150395_bd = b("vine", new Block(Material.field_151582_l).hardness(0.2F).tool("axe", 0).opaque(false));
    public static final Block field_150396_be = b("fence_gate", new BlockFenceGate(Material.field_151575_d).hardness(2.0F).tool("axe", 0));
    /** waterlily */
    public static final Block field_150392_bi = b("waterlily", new BlockLilyPad());
    /** cauldron */
    public static final Block field_150383_bp = b("cauldron", new Block(Material.field_151573_f).hardness(2.0F).tool("pickaxe", 0).opaque(false));
    /** end_portal */
    public static final Block field_150384_bq = b("end_portal", new Block(Material.field_151567_E).hardness(-1.0F).opaque(false).bounds(0, 0, 0, 1, 0.0625, 1));
    /** cocoa */
    public static final Block field_150375_by = b("cocoa", new Block(Material.field_151585_k).hardness(0.2F).tool("axe", 0).opaque(false).collides(true).bounds(0.3, 0.4, 0.3, 0.7, 0.8, 0.7));
    /** ender_chest: not a BlockChest */
    public static final Block field_150477_bB = b("ender_chest", new Block(Material.field_151576_e).hardness(22.5F).tool("pickaxe", 0).opaque(false).bounds(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375));
    /** tripwire */
    public static final Block field_150473_bD = b("tripwire", new Block(Material.field_151594_q).opaque(false).bounds(0, 0, 0, 1, 0.15625, 1));
    /** trapped_chest */
    public static final Block field_150447_bR = b("trapped_chest", new BlockChest());
    /** skull */
    public static final Block field_150465_bP = b("skull", new Block(Material.field_151594_q).hardness(1.0F).opaque(false).collides(true).bounds(0.25, 0, 0.25, 0.75, 0.5, 0.75));
    /** carpet */
    public static final Block field_150404_cg = b("carpet", new Block(Material.field_151593_r).hardness(0.1F).collides(true).bounds(0, 0, 0, 1, 0.0625, 1));
    /** packed_ice */
    public static final Block field_150403_cj = b("packed_ice", new Block(Material.field_151598_x).hardness(0.5F).tool("pickaxe", 0));
    /** stained_glass */
    public static final Block field_150399_cn = b("stained_glass", new Block(Material.field_151592_s).hardness(0.3F).opaque(false));
}
