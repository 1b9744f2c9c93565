package dev.cynovik.login;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Accounts in playerdata.yml: his hash under each player's UUID. Read once, written at every change.
 */
public class PlayerDataManager {

    private final CynovikLogin plugin;
    private final File file;
    private final YamlConfiguration data;

    public PlayerDataManager(CynovikLogin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "playerdata.yml");
        // Read only here: edits to the file while the server runs are not seen, and the next save
        // overwrites them.
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public boolean isRegistered(UUID uuid) {
        return data.getString(uuid.toString()) != null;
    }

    /** @return his account, or null when he has none */
    public PlayerData getPlayerData(UUID uuid) {
        String hash = data.getString(uuid.toString());
        return hash == null ? null : new PlayerData(hash);
    }

    public void savePlayerData(UUID uuid, PlayerData playerData) {
        data.set(uuid.toString(), playerData.getHashedPassword());
        save();
    }

    /** @return false when he had no account */
    public boolean deletePlayer(UUID uuid) {
        if (!isRegistered(uuid)) {
            return false;
        }
        // Setting null removes the key, so isRegistered and getPlayerData then see no account.
        data.set(uuid.toString(), null);
        save();
        return true;
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            // A failed write is only logged; the change then lives only in memory until a later
            // save succeeds.
            plugin.getLogger().severe("Could not save playerdata.yml: " + e.getMessage());
        }
    }
}
