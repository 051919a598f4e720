// Stand-in for Minecraft 1.7.10 (net.minecraft.util.ResourceLocation): a domain:path name.
package net.minecraft.util;

public class ResourceLocation {
    private final String domain, path;

    public ResourceLocation(String domain, String path) { this.domain = domain; this.path = path; }

    @Override public String toString() { return domain + ":" + path; }
}
