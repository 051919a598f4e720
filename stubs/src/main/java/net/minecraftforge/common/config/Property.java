// Stand-in for Forge 1.7.10 net.minecraftforge.common.config.Property: one typed value of a
// Configuration file (boolean, int, string or string list), kept as text.
package net.minecraftforge.common.config;

public class Property {
    final char type;
    final String comment;
    String value;
    String[] list;

    Property(char type, String value, String[] list, String comment) {
        this.type = type;
        this.value = value;
        this.list = list;
        this.comment = comment;
    }

    public boolean getBoolean() {
        return Boolean.parseBoolean(value);
    }

    /**
     * Text that is not a number gives 0 here; Forge's getInt() gives -1.
     */
    public int getInt() {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString() {
        return value;
    }

    public String[] getStringList() {
        return list.clone();
    }

    public void set(boolean v) {
        value = String.valueOf(v);
    }

    public void set(String v) {
        value = v;
    }

    public void set(String[] v) {
        list = v.clone();
    }
}
