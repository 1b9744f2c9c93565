// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Bad YAML throws here; Bukkit logs it and returns an empty configuration.
            config.root = Objects.requireNonNullElse(new Yaml().load(Files.readString(file.toPath())), config.root);
        } catch (IOException e) {
            // a missing file gives an empty configuration
        }
        return config;
    }
}
