// Stand-in for Minecraft 1.7.10 (net.minecraft.nbt.NBTSizeTracker): a read limit (not enforced here).
package net.minecraft.nbt;

/**
 * Minecraft's tracker throws once reads pass the limit; this one counts nothing.
 */
public class NBTSizeTracker {
    public NBTSizeTracker(long maxBytes) {}
}
