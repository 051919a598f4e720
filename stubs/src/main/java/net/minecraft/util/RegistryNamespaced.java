// Stand-in for Minecraft 1.7.10 (net.minecraft.util.RegistryNamespaced): a two-way name <-> object registry.
package net.minecraft.util;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistryNamespaced {
    private final Map<String, Object> byName = new LinkedHashMap<>();
    private final Map<Object, String> names = new IdentityHashMap<>();

    /** host: register an object under a name such as "minecraft:stone" (a bare name gets "minecraft:") */
    public void register(String name, Object o) {
        name = name.indexOf(':') < 0 ? "minecraft:" + name : name;
        byName.put(name, o);
        names.put(o, name);
    }

    /** getObject */
    public Object func_82594_a(String name) { return byName.get(name == null || name.indexOf(':') >= 0 ? name : "minecraft:" + name); }

    /** getNameForObject */
    public String func_148750_c(Object o) { return names.get(o); }
}
