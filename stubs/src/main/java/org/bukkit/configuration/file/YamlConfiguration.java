// Stand-in (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.Yaml;

/** Kept with snakeyaml; an ItemStack is written as a map marked "==", as Bukkit does. */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() {
        super(new LinkedHashMap<>());
    }

    YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new FileReader(file)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        Object loaded = fromYaml(new Yaml().load(reader));
        return loaded instanceof Map<?, ?> map ? new YamlConfiguration((Map<String, Object>) map) : new YamlConfiguration();
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults() && defaults != null) {
            // Merges missing defaults at the top level only; Bukkit also fills missing keys inside
            // sections that already exist.
            defaults.map.forEach(map::putIfAbsent);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml().dump(toYaml(map)));
    }

    private static Object toYaml(Object value) {
        if (value instanceof ItemStack item) {
            Map<String, Object> serialized = new LinkedHashMap<>(Map.of("==", "org.bukkit.inventory.ItemStack"));
            serialized.putAll(item.serialize());
            return serialized;
        }
        if (value instanceof Map<?, ?> section) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            section.forEach((key, child) -> copy.put(key, toYaml(child)));
            return copy;
        }
        return value instanceof List<?> list ? list.stream().map(YamlConfiguration::toYaml).toList() : value;
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> section && section.containsKey("==")) {
            return ItemStack.deserialize((Map<String, Object>) section);
        }
        if (value instanceof Map<?, ?> section) {
            Map<String, Object> copy = new LinkedHashMap<>();
            section.forEach((key, child) -> copy.put(String.valueOf(key), fromYaml(child)));
            return copy;
        }
        return value instanceof List<?> list ? list.stream().map(YamlConfiguration::fromYaml).toList() : value;
    }
}
