// Stand-in for Minecraft 1.7.10 (net.minecraft.entity.player.EntityPlayer): inventory, containers, capabilities, food.
package net.minecraft.entity.player;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ContainerPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.FoodStats;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {
    /** inventory */
    public InventoryPlayer field_71071_by = new InventoryPlayer();
    /** inventoryContainer */
    public Container field_71069_bz = new ContainerPlayer(field_71071_by);
    /** openContainer */
    public Container field_71070_bA = field_71069_bz;
    /** capabilities */
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    /** host: food and use state */
    public FoodStats foodStats = new FoodStats();
    public boolean usingItem;

    public EntityPlayer(World world) {
        super(world);
        field_70129_M = 1.62F;
    }

    /** getEyeHeight: posY already stands at eye level on the client */
    @Override public float func_70047_e() { return 0.12F; }

    /** getHeldItem */
    public ItemStack func_70694_bm() { return field_71071_by.func_70448_g(); }

    /** getFoodStats */
    public FoodStats func_71024_bL() { return foodStats; }

    /** shouldHeal */
    public boolean func_70996_bM() { return health > 0 && health < maxHealth; }

    /** isUsingItem */
    public boolean func_71039_bw() { return usingItem; }

    /** closeScreen */
    public void func_71053_j() { field_71070_bA = field_71069_bz; }

    /** opens a chest window on the inventory (displayGUIChest) */
    public void openChest(IInventory inv) {}

    @Override public abstract void func_145747_a(IChatComponent message);
}
