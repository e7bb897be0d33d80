// Stand-in (see README).
package org.bukkit.configuration.file;

/**
 * The header is ignored.
 */
public class YamlConfigurationOptions {
    private boolean copyDefaults;

    /** The stand-in writes no header. */
    public YamlConfigurationOptions header(String value) {
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
