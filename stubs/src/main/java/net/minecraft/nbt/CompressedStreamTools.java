// Stand-in for Minecraft 1.7.10 (net.minecraft.nbt.CompressedStreamTools): reads an uncompressed NBT root compound
// (the callers inflate region-file chunks themselves).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public class CompressedStreamTools {
    /** read(DataInputStream) */
    public static NBTTagCompound func_74794_a(DataInputStream in) throws IOException { return func_152456_a(in, null); }

    /** read(DataInput, NBTSizeTracker) */
    public static NBTTagCompound func_152456_a(DataInput in, NBTSizeTracker tracker) throws IOException {
        // The tracker is ignored, so no byte limit applies, unlike Minecraft.
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (NBTTagCompound) NBTBase.read(type, in, 0);
    }
}
