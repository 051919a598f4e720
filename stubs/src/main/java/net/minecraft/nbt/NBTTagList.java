// Stand-in for Minecraft 1.7.10 (net.minecraft.nbt.NBTTagList): a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    /**
     * Any tag type is appended here; Minecraft's list skips, with a warning, a tag whose type
     * differs from its first.
     */
    private final List<NBTBase> tags = new ArrayList<>();

    @Override public byte func_74732_a() { return 9; }

    @Override public NBTBase func_74737_b() {
        NBTTagList c = new NBTTagList();
        for (NBTBase t : tags) c.tags.add(t.func_74737_b());
        return c;
    }

    /** appendTag */
    public void func_74742_a(NBTBase tag) { tags.add(tag); }

    /** tagCount */
    public int func_74745_c() { return tags.size(); }

    /** getTagType: the element type, 0 when empty */
    public int func_150303_d() { return tags.isEmpty() ? 0 : tags.get(0).func_74732_a(); }

    /** getCompoundTagAt: empty when out of range or not a compound */
    public NBTTagCompound func_150305_b(int i) {
        NBTBase t = i >= 0 && i < tags.size() ? tags.get(i) : null;
        return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound();
    }

    @Override public boolean equals(Object o) { return o instanceof NBTTagList && ((NBTTagList) o).tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() { return tags.toString(); }
}
