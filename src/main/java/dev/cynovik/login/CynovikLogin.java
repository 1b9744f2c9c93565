package dev.cynovik.login;

import dev.cynovik.login.commands.AdminCommand;
import dev.cynovik.login.commands.ChangePassCommand;
import dev.cynovik.login.commands.LoginCommand;
import dev.cynovik.login.commands.RegisterCommand;
import dev.cynovik.login.listeners.AuthListener;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

/**
 * CynovikLogin — authentication plugin.
 * All messages are pulled from messages.yml and support MiniMessage formatting.
 */
public class CynovikLogin extends JavaPlugin {

    private static CynovikLogin instance;
    private PlayerDataManager dataManager;
    /**
     * Entries are created on demand by getSession. Only account deletion and plugin disable remove
     * them.
     */
    private final Map<UUID, AuthSession> sessions = new ConcurrentHashMap<>();
    private FileConfiguration messages;
    private final MiniMessage mm = MiniMessage.miniMessage();

    @Override
    public void onEnable() {
        instance = this;

        saveDefaultConfig();
        loadMessages();

        dataManager = new PlayerDataManager(this);

        getServer().getPluginManager().registerEvents(new AuthListener(this), this);

        Objects.requireNonNull(getCommand("login")).setExecutor(new LoginCommand(this));
        Objects.requireNonNull(getCommand("register")).setExecutor(new RegisterCommand(this));
        Objects.requireNonNull(getCommand("changepass")).setExecutor(new ChangePassCommand(this));
        Objects.requireNonNull(getCommand("lunaralogin")).setExecutor(new AdminCommand(this));

        getLogger().info("CynovikLogin v" + getDescription().getVersion() + " enabled.");
    }

    @Override
    public void onDisable() {
        // Cancel pending timeout tasks so none of them run after the plugin is disabled.
        for (AuthSession session : sessions.values()) {
            if (session.getTimeoutTaskId() != -1) {
                getServer().getScheduler().cancelTask(session.getTimeoutTaskId());
            }
        }
        sessions.clear();
        getLogger().info("CynovikLogin disabled.");
    }

    // ─── Messages ───────────────────────────────────────────────────────────

    /** Load (or reload) messages.yml from the plugin's data folder. */
    private void loadMessages() {
        File file = new File(getDataFolder(), "messages.yml");
        // Copy the bundled file only when absent, so a server's edited messages.yml is kept.
        if (!file.exists()) {
            saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** Reload messages without restarting the plugin. */
    public void reloadMessages() {
        // Also rereads config.yml, so settings such as max-login-attempts change without a
        // restart.
        reloadConfig();
        loadMessages();
    }

    /**
     * Get the raw MiniMessage string for a key.
     * Falls back to a readable error if the key is missing.
     *
     * @param key YAML key path (dot-separated)
     * @return raw MiniMessage string
     */
    public String getRawMessage(String key) {
        // The fallback names the key, so a missing entry shows up in chat as text instead of as
        // null.
        return messages.getString(key, "<red>Missing message: <white>" + key);
    }

    /**
     * Parse a message from messages.yml, substituting {placeholder} values.
     *
     * @param key          YAML key path
     * @param replacements flat pairs of [placeholder, value, ...]
     * @return Adventure Component ready to send to a player
     */
    public Component msg(String key, String... replacements) {
        String raw = getRawMessage(key);
        // Pairs are read two at a time and an odd trailing element is ignored. For example,
        // ("player", "Steve", "x") replaces only {player}. Values are inserted before parsing, so
        // tags inside them are treated as formatting.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace("{" + replacements[i] + "}", replacements[i + 1]);
        }
        return mm.deserialize(raw);
    }

    /**
     * Parse a message and prepend the global {@code prefix} value.
     *
     * @param key          YAML key path
     * @param replacements flat pairs of [placeholder, value, ...]
     * @return prefixed Adventure Component
     */
    public Component prefixMsg(String key, String... replacements) {
        // A missing prefix gives an empty prefix. The prefix is joined before parsing, so an
        // unclosed tag in it also styles the message.
        String prefix = messages.getString("prefix", "");
        String raw = getRawMessage(key);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace("{" + replacements[i] + "}", replacements[i + 1]);
        }
        return mm.deserialize(prefix + raw);
    }

    /**
     * Directly parse a raw MiniMessage string into a Component.
     * Useful for kick messages that already contain inline formatting.
     *
     * @param miniMessage MiniMessage string
     * @return Adventure Component
     */
    public Component parse(String miniMessage) {
        return mm.deserialize(miniMessage);
    }

    // ─── Session helpers ────────────────────────────────────────────────────

    public AuthSession getSession(UUID uuid) {
        // Always leaves an entry in the map. isAuthenticated uses get instead, so that a status
        // check creates no session.
        return sessions.computeIfAbsent(uuid, k -> new AuthSession());
    }

    public boolean isAuthenticated(UUID uuid) {
        AuthSession session = sessions.get(uuid);
        return session != null && session.isLoggedIn();
    }

    /**
     * Marks the session logged in, cancels the timeout task and resets its id to -1, then restores
     * effects. The reset keeps onDisable from cancelling the task again.
     */
    public void completeAuthentication(Player player) {
        UUID uuid = player.getUniqueId();
        AuthSession session = getSession(uuid);
        session.setLoggedIn(true);
        if (session.getTimeoutTaskId() != -1) {
            getServer().getScheduler().cancelTask(session.getTimeoutTaskId());
            session.setTimeoutTaskId(-1);
        }
        // Removes every active effect, then re-applies the saved ones. Clearing the saved list
        // keeps a later call from applying them twice.
        if (getConfig().getBoolean("blind-before-auth", true)) {
            player.clearActivePotionEffects();
            for (PotionEffect effect : session.getSavedEffects()) {
                player.addPotionEffect(effect);
            }
            session.getSavedEffects().clear();
        }
    }

    // ─── Getters ────────────────────────────────────────────────────────────

    public static CynovikLogin getInstance() {
        return instance;
    }

    public PlayerDataManager getDataManager() {
        return dataManager;
    }

    public Map<UUID, AuthSession> getSessions() {
        return sessions;
    }

    public FileConfiguration getMessages() {
        return messages;
    }

    public MiniMessage getMiniMessage() {
        return mm;
    }
}
