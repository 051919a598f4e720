// Stand-in for Forge 1.7.10 net.minecraftforge.common.config.Configuration: a plain text file of
// categories "name {", entries "T:key=value" (T = B, I, S) and string lists "S:key <" ... ">".
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration {
    public static final String CATEGORY_GENERAL = "general";

    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<>();
    /** Raw values read from the file, keyed "category.key"; lists are kept as String[]. */
    private final Map<String, Object> loaded = new LinkedHashMap<>();

    public Configuration(File file) {
        this.file = file;
        load();
    }

    public void load() {
        loaded.clear();
        // A missing file is just skipped here, while Forge's load creates the file and its parent
        // folders.
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            String category = null;
            String listKey = null;
            List<String> listValues = null;
            for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (listKey != null) {
                    if (line.equals(">")) {
                        loaded.put(listKey, listValues.toArray(new String[0]));
                        listKey = null;
                    } else {
                        listValues.add(line);
                    }
                } else if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                } else if (line.endsWith("{")) {
                    category = line.substring(0, line.length() - 1).trim();
                } else if (line.equals("}")) {
                    category = null;
                } else if (line.endsWith("<") && line.length() > 2 && line.charAt(1) == ':') {
                    listKey = category + "." + line.substring(2, line.length() - 1).trim();
                    listValues = new ArrayList<>();
                } else if (line.length() > 2 && line.charAt(1) == ':' && line.indexOf('=') > 2) {
                    int eq = line.indexOf('=');
                    loaded.put(category + "." + line.substring(2, eq), line.substring(eq + 1));
                }
            }
        } catch (IOException e) {
            loaded.clear();
        }
        for (Map.Entry<String, Map<String, Property>> c : categories.entrySet()) {
            for (Map.Entry<String, Property> p : c.getValue().entrySet()) {
                apply(c.getKey() + "." + p.getKey(), p.getValue());
            }
        }
    }

    private void apply(String id, Property p) {
        Object v = loaded.get(id);
        if (p.type == 'L' && v instanceof String[]) {
            p.list = (String[]) v;
        } else if (p.type != 'L' && v instanceof String) {
            p.value = (String) v;
        }
    }

    private Property get(String category, String key, char type, String value, String[] list, String comment) {
        Map<String, Property> props = categories.computeIfAbsent(category, c -> new LinkedHashMap<>());
        // A key asked for again keeps its first comment here, and a stored int or boolean text
        // that does not parse is kept; Forge sets the new comment and puts the default back for
        // such a value.
        Property p = props.get(key);
        if (p == null) {
            p = new Property(type, value, list, comment);
            apply(category + "." + key, p);
            props.put(key, p);
        }
        return p;
    }

    public Property get(String category, String key, boolean defaultValue, String comment) {
        return get(category, key, 'B', String.valueOf(defaultValue), null, comment);
    }

    public Property get(String category, String key, int defaultValue, String comment) {
        return get(category, key, 'I', String.valueOf(defaultValue), null, comment);
    }

    public Property get(String category, String key, String defaultValue, String comment) {
        return get(category, key, 'S', defaultValue, null, comment);
    }

    public Property get(String category, String key, String[] defaultValue, String comment) {
        return get(category, key, 'L', null, defaultValue.clone(), comment);
    }

    public void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n");
        for (Map.Entry<String, Map<String, Property>> c : categories.entrySet()) {
            out.append('\n').append(c.getKey()).append(" {\n");
            for (Map.Entry<String, Property> e : c.getValue().entrySet()) {
                Property p = e.getValue();
                if (p.comment != null) {
                    out.append("    # ").append(p.comment).append('\n');
                }
                if (p.type == 'L') {
                    out.append("    S:").append(e.getKey()).append(" <\n");
                    for (String s : p.list) {
                        out.append("        ").append(s).append('\n');
                    }
                    out.append("     >\n");
                } else {
                    out.append("    ").append(p.type).append(':').append(e.getKey()).append('=').append(p.value).append('\n');
                }
            }
            out.append("}\n");
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Forge's save catches an IOException and only prints it; this stub throws.
            throw new RuntimeException("Could not save " + file, e);
        }
    }
}
