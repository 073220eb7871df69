// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A configuration read from and written to a YAML file. Nested maps become sections; an ItemStack
 * is written as its serialized map under the marker key "==" and read back as an ItemStack.
 */
public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM = "org.bukkit.inventory.ItemStack";

    /**
     * A missing or unreadable file gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            if (new Yaml().load(reader) instanceof Map<?, ?> root) fill(config, root);
        } catch (IOException | YAMLException e) {
            Logger.getLogger("YamlConfiguration").severe("Could not load " + file + ": " + e.getMessage());
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(this)), StandardCharsets.UTF_8);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> section.set(String.valueOf(key), fromYaml(value)));
    }

    private static Object fromYaml(Object value) {
        // Only maps marked as an ItemStack become objects again here, while Bukkit deserializes
        // any registered serializable class named under the "==" key.
        if (value instanceof Map<?, ?> map && ITEM.equals(map.get("=="))) return ItemStack.deserialize(map);
        if (value instanceof Map<?, ?> map) {
            ConfigurationSection section = new ConfigurationSection();
            fill(section, map);
            return section;
        }
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::fromYaml).toList();
        return value;
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            section.getKeys(false).forEach(key -> map.put(key, toYaml(section.get(key))));
            return map;
        }
        // ItemStack is the only object written with a type marker here; any other serializable
        // value is passed to the YAML dumper as it is.
        if (value instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("==", ITEM);
            map.putAll(item.serialize());
            return map;
        }
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::toYaml).toList();
        return value;
    }
}
