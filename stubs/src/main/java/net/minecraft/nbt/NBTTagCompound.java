// Stand-in for Minecraft 1.7.10 (net.minecraft.nbt.NBTTagCompound): named tags; the getters answer a default when the
// key is missing or of another type.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    private final Map<String, NBTBase> tags = new LinkedHashMap<>();

    @Override public byte func_74732_a() { return 10; }

    @Override public NBTBase func_74737_b() {
        NBTTagCompound c = new NBTTagCompound();
        tags.forEach((k, v) -> c.tags.put(k, v.func_74737_b()));
        return c;
    }

    /** setTag */
    public void func_74782_a(String key, NBTBase tag) { tags.put(key, tag); }

    /** setByte */
    public void func_74774_a(String key, byte v) { tags.put(key, new Value((byte) 1, v)); }

    /** hasKey(key, type): type 99 = any number */
    public boolean func_150297_b(String key, int type) {
        NBTBase t = tags.get(key);
        if (t == null) return false;
        return type == 99 ? t.func_74732_a() >= 1 && t.func_74732_a() <= 6 : t.func_74732_a() == type;
    }

    /** getInteger: any number, 0 when missing */
    public int func_74762_e(String key) {
        NBTBase t = tags.get(key);
        return t instanceof Value && ((Value) t).value instanceof Number ? ((Number) ((Value) t).value).intValue() : 0;
    }

    /** getString: "" when missing */
    public String func_74779_i(String key) {
        NBTBase t = tags.get(key);
        return t instanceof Value && ((Value) t).value instanceof String ? (String) ((Value) t).value : "";
    }

    /** getCompoundTag: empty when missing */
    public NBTTagCompound func_74775_l(String key) {
        NBTBase t = tags.get(key);
        return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound();
    }

    /** getTagList: empty when missing or holding another element type */
    public NBTTagList func_150295_c(String key, int type) {
        NBTBase t = tags.get(key);
        if (!(t instanceof NBTTagList)) return new NBTTagList();
        NBTTagList list = (NBTTagList) t;
        return list.func_74745_c() == 0 || list.func_150303_d() == type ? list : new NBTTagList();
    }

    @Override public boolean equals(Object o) { return o instanceof NBTTagCompound && ((NBTTagCompound) o).tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    /**
     * Prints key=value pairs in insertion order; Minecraft's compound prints key:value pairs in
     * hash order.
     */
    @Override public String toString() { return tags.toString(); }
}
