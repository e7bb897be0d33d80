// Stand-in (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** Also does MemorySection's work: dotted paths in nested maps, falling back on the defaults. */
public abstract class FileConfiguration implements ConfigurationSection {
    protected final Map<String, Object> map;
    protected FileConfiguration defaults;

    protected FileConfiguration(Map<String, Object> map) {
        this.map = map;
    }

    public abstract void save(File file) throws IOException;

    private Object find(String path, boolean withDefaults) {
        Object value = map;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value == null && withDefaults && defaults != null ? defaults.get(path) : value;
    }

    public Object get(String path) {
        return find(path, true);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * Never consults defaults, whereas Bukkit's isSet does when copyDefaults is on.
     */
    public boolean isSet(String path) {
        return find(path, false) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(String path) {
        return get(path) instanceof Number value ? value.longValue() : 0;
    }

    public List<String> getStringList(String path) {
        // Every element becomes text here, nulls and maps included; Bukkit keeps only strings and
        // primitive wrappers.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new YamlConfiguration((Map<String, Object>) section) : null;
    }

    /** The top level only: nothing here asks for deep keys. */
    public Set<String> getKeys(boolean deep) {
        return map.keySet();
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            // A non-map value on the path throws here, and setting null still creates sections;
            // Bukkit replaces the value and, for null, stops.
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new YamlConfiguration();
        }
        defaults.set(path, value);
    }
}
