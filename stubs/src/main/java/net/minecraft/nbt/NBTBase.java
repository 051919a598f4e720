// Stand-in for Minecraft 1.7.10 (net.minecraft.nbt.NBTBase): an NBT tag; numbers, strings and arrays are held by
// NBTBase.Value, compounds and lists by their own classes. Reads the binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

public abstract class NBTBase {
    /** getId: 1 byte .. 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[] */
    public abstract byte func_74732_a();

    /** copy */
    public abstract NBTBase func_74737_b();

    static NBTBase read(byte type, DataInput in, int depth) throws IOException {
        // Minecraft throws a RuntimeException past this depth and checks it only for compounds and
        // lists; this stub throws IOException and checks every tag.
        if (depth > 512) throw new IOException("NBT tag too deep");
        switch (type) {
            case 1: return new Value(type, in.readByte());
            case 2: return new Value(type, in.readShort());
            case 3: return new Value(type, in.readInt());
            case 4: return new Value(type, in.readLong());
            case 5: return new Value(type, in.readFloat());
            case 6: return new Value(type, in.readDouble());
            case 7: { byte[] b = new byte[in.readInt()]; in.readFully(b); return new Value(type, b); }
            case 8: return new Value(type, in.readUTF());
            case 9: {
                NBTTagList list = new NBTTagList();
                byte element = in.readByte();
                for (int i = 0, n = in.readInt(); i < n; i++) list.func_74742_a(read(element, in, depth + 1));
                return list;
            }
            case 10: {
                NBTTagCompound c = new NBTTagCompound();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.func_74782_a(key, read(t, in, depth + 1));
                }
                return c;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new Value(type, a); }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    /** a number, string, byte[] or int[] tag */
    public static final class Value extends NBTBase {
        private final byte type;
        public final Object value;

        public Value(byte type, Object value) { this.type = type; this.value = value; }

        @Override public byte func_74732_a() { return type; }

        @Override public NBTBase func_74737_b() {
            return new Value(type, value instanceof byte[] ? ((byte[]) value).clone() : value instanceof int[] ? ((int[]) value).clone() : value);
        }

        @Override public boolean equals(Object o) {
            return o instanceof Value && ((Value) o).type == type && Objects.deepEquals(value, ((Value) o).value);
        }

        @Override public int hashCode() { return Arrays.deepHashCode(new Object[] {value}) + type; }

        /**
         * Minecraft's tags print with type marks, such as a trailing b on bytes, quotes round
         * strings and a byte count for byte arrays; this one prints the bare value, and a byte
         * array as its array identity.
         */
        @Override public String toString() { return value instanceof int[] ? Arrays.toString((int[]) value) : String.valueOf(value); }
    }
}
