// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.config;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/** A YAML file of the plug-in's data folder. */
public class Config {
    private final YamlConfiguration yaml;

    public Config(File file) {
        yaml = YamlConfiguration.loadConfiguration(file);
    }

    public String getString(String path) {
        return yaml.getString(path);
    }

    public int getInt(String path) {
        return yaml.getInt(path);
    }

    public boolean getBool(String path) {
        return yaml.getBoolean(path);
    }

    public YamlConfiguration toBukkit() {
        return yaml;
    }
}
