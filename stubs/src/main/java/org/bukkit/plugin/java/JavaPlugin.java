// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private File dataFolder;
    private PluginDescriptionFile description;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    /** The server's part, before onEnable. */
    public final void init(Server server, File dataFolder, PluginDescriptionFile description) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.description = description;
        // Only command names are registered, so plugin.yml aliases never dispatch, unlike Paper.
        description.commands().keySet().forEach(name -> commands.put(name.toString(), new PluginCommand()));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }

    public PluginDescriptionFile getDescription() { return description; }

    public Logger getLogger() { return Logger.getLogger(description.getName()); }

    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Unlike Bukkit, the jar's config.yml is not set as defaults, so a missing key gives the
     * caller's fallback.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveResource(String path, boolean replace) {
        File file = new File(dataFolder, path);
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (replace || !file.exists()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
