package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Bukkit's FileConfiguration: top-level keys and their values, with Bukkit's getter
 * rules for values of the wrong kind.
 */
public abstract class FileConfiguration {
    /**
     * Keys are kept flat, so a dotted path is a single key here, not the nested sections Bukkit
     * builds from it.
     */
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return values.get(path) instanceof Boolean bool && bool;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (values.get(path) instanceof List<?> items) {
            for (Object item : items) {
                if (item != null) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    public abstract void save(File file) throws IOException;
}
