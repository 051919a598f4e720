// Stand-in for Minecraft 1.7.10 (net.minecraft.client.renderer.texture.TextureManager): binding a texture
// looks it up as assets/<domain>/<path> on the class path and records whether it is there; nothing is uploaded.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    /** host: whether the last texture bound was found */
    public boolean boundFound;

    /** bindTexture */
    public void func_110577_a(ResourceLocation location) {
        String[] name = location.toString().split(":", 2);
        boundFound = TextureManager.class.getClassLoader().getResource("assets/" + name[0] + "/" + name[1]) != null;
    }
}
