// Stand-in for Minecraft 1.7.10 (net.minecraft.client.Minecraft): the client singleton a host creates; it holds the
// world, player, controller, settings and screen. Nothing is rendered.
package net.minecraft.client;

import java.io.File;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.MouseHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;

public class Minecraft {
    private static Minecraft instance;

    /** theWorld, thePlayer, renderViewEntity, playerController: null until a host loads a world */
    public WorldClient field_71441_e;
    public EntityClientPlayerMP field_71439_g;
    public EntityLivingBase field_71451_h;
    public PlayerControllerMP field_71442_b;
    /** gameSettings */
    public GameSettings field_71474_y = new GameSettings();
    /** currentScreen: null = no screen */
    public GuiScreen field_71462_r;
    /** objectMouseOver: refreshed by refreshMouseOver */
    public MovingObjectPosition field_71476_x;
    /** mcDataDir */
    public final File field_71412_D;
    /** mouseHelper */
    public MouseHelper field_71417_B = new MouseHelper();
    /** host: single player when the integrated server is set; the server joined otherwise; paused state */
    public IntegratedServer integratedServer;
    public ServerData serverData;
    public boolean paused;
    public final NetHandlerPlayClient netHandler = new NetHandlerPlayClient();
    /** fontRenderer */
    public net.minecraft.client.gui.FontRenderer field_71466_p = new net.minecraft.client.gui.FontRenderer();
    private final net.minecraft.client.renderer.texture.TextureManager textureManager = new net.minecraft.client.renderer.texture.TextureManager();

    /** getTextureManager */
    public net.minecraft.client.renderer.texture.TextureManager func_110434_K() { return textureManager; }

    /** host: makes this the running client (getMinecraft) with its game folder */
    public Minecraft(File dataDir) {
        field_71412_D = dataDir;
        instance = this;
    }

    /** getMinecraft */
    public static Minecraft func_71410_x() { return instance; }

    /** host: enters a world with a fresh player (feet at 0.5, 64, 0.5, on the ground) and controller; returns it */
    public EntityClientPlayerMP loadWorld(WorldClient world) {
        field_71441_e = world;
        field_71442_b = new PlayerControllerMP(this);
        field_71439_g = new EntityClientPlayerMP(this, world);
        field_71439_g.setFeet(0.5, 64, 0.5);
        field_71439_g.field_70122_E = true;
        world.addEntity(field_71439_g);
        field_71451_h = field_71439_g;
        return field_71439_g;
    }

    /** host: leaves the world */
    public void unloadWorld() {
        field_71441_e = null; field_71439_g = null; field_71451_h = null; field_71442_b = null; field_71462_r = null; field_71476_x = null;
    }

    /** host: the game's own part of a client tick: clocks advance (nothing moves: no physics) and the crosshair
     *  target is refreshed */
    public void advanceTick() {
        if (field_71441_e != null) field_71441_e.totalTime++;
        if (field_71439_g != null) {
            field_71439_g.field_70173_aa++;
            if (field_71439_g.field_70737_aN > 0) field_71439_g.field_70737_aN--;
        }
        refreshMouseOver();
    }

    /** host: what the crosshair points at within reach, from the player's eyes along the look vector (null = nothing) */
    public void refreshMouseOver() {
        if (field_71439_g == null || field_71441_e == null) { field_71476_x = null; return; }
        Vec3 eye = Vec3.func_72443_a(field_71439_g.field_70165_t, field_71439_g.field_70163_u + field_71439_g.func_70047_e(), field_71439_g.field_70161_v);
        Vec3 look = field_71439_g.func_70676_i(1.0F);
        double reach = field_71442_b.func_78757_d();
        Vec3 end = eye.func_72441_c(look.field_72450_a * reach, look.field_72448_b * reach, look.field_72449_c * reach);
        MovingObjectPosition block = field_71441_e.func_72933_a(eye, end);
        // Entities are hit over the full block reach, while vanilla outside creative limits entity
        // hits to 3 blocks.
        MovingObjectPosition entity = field_71441_e.rayTraceEntities(eye, end, field_71439_g);
        field_71476_x = entity != null && (block == null || eye.func_72436_e(entity.field_72307_f) < eye.func_72436_e(block.field_72307_f)) ? entity : block;
    }

    /** displayGuiScreen: a container screen becomes the player's open container; the old one is closed */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r instanceof GuiContainer && field_71462_r != screen && field_71439_g != null) {
            ((GuiContainer) field_71462_r).field_147002_h.func_75134_a(field_71439_g);
        }
        field_71462_r = screen;
        if (screen instanceof GuiContainer && field_71439_g != null) field_71439_g.field_71070_bA = ((GuiContainer) screen).field_147002_h;
    }

    /** isGamePaused */
    public boolean func_147113_T() { return paused; }

    /** isSingleplayer */
    public boolean func_71356_B() { return integratedServer != null; }

    /** getIntegratedServer */
    public IntegratedServer func_71401_C() { return integratedServer; }

    /** getNetHandler: null without a player */
    public NetHandlerPlayClient func_147114_u() { return field_71439_g == null ? null : netHandler; }

    /** getCurrentServerData */
    public ServerData func_147104_D() { return serverData; }
}
