// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Values under dotted paths, each dot a nested section. Typed getters give the default when the
 * value is missing or of another type.
 */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        ConfigurationSection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.values.get(keys[i]) instanceof ConfigurationSection next)) return null;
            section = next;
        }
        return section.values.get(keys[keys.length - 1]);
    }

    /**
     * A null value removes the path.
     */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.values.get(keys[i]) instanceof ConfigurationSection)) {
                if (value == null) return;
                section.values.put(keys[i], new ConfigurationSection());
            }
            section = (ConfigurationSection) section.values.get(keys[i]);
        }
        if (value == null) section.values.remove(keys[keys.length - 1]);
        else section.values.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }

    /**
     * Only the keys directly under this section; nested paths are not listed.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return get(path) instanceof Number n ? n.longValue() : 0L; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }

    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        // Any non-null element is kept as its toString here; Bukkit keeps only strings and
        // primitive wrappers.
        return list == null ? new ArrayList<>() : new ArrayList<>(list.stream().filter(Objects::nonNull).map(Object::toString).toList());
    }
}
