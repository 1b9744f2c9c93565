/*
 * Handles the admin command by checking a base permission and then dispatching on the first
 * argument. Each subcommand checks its own permission and argument count before it acts. The
 * subcommands change a password, delete an account, force a login, report status or reload
 * messages. Most of them first resolve a player name to a UUID, preferring an exact online match
 * and otherwise using the offline-player lookup. Every path returns true, so all feedback comes
 * from messages.yml keys rather than the server's usage text.
 */
package dev.cynovik.login.commands;

import dev.cynovik.login.CynovikLogin;
import dev.cynovik.login.PlayerData;
import at.favre.lib.crypto.bcrypt.BCrypt;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminCommand implements CommandExecutor {

    private final CynovikLogin plugin;

    public AdminCommand(CynovikLogin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This base node gates every subcommand, and each case below also checks a narrower node,
        // so a sender needs both.
        if (!sender.hasPermission("lunaralogin.admin")) {
            sender.sendMessage(plugin.prefixMsg("admin-no-permission"));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(plugin.msg("admin-help"));
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "RELOAD" reaches the reload case;
        // anything unmatched falls through to the help text.
        switch (args[0].toLowerCase()) {

            // /lunaralogin changepass <player> <newpassword>
            case "changepass" -> {
                if (!sender.hasPermission("lunaralogin.admin.changepass")) {
                    sender.sendMessage(plugin.prefixMsg("admin-no-permission"));
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage(plugin.prefixMsg("admin-changepass-usage"));
                    return true;
                }
                String targetName = args[1];
                String newPass    = args[2];

                // An online exact match is used first; otherwise the offline lookup by name
                // supplies the UUID, and the registration check below decides whether that UUID
                // has an account.
                Player online = Bukkit.getPlayerExact(targetName);
                UUID targetUuid = online != null
                        ? online.getUniqueId()
                        : Bukkit.getOfflinePlayer(targetName).getUniqueId();

                if (!plugin.getDataManager().isRegistered(targetUuid)) {
                    sender.sendMessage(plugin.prefixMsg("admin-player-not-found", "player", targetName));
                    return true;
                }
                // The new password is hashed with bcrypt at cost 12, and a new PlayerData built
                // from it replaces the stored record. The target's session is left alone, so an
                // online player who is logged in stays logged in.
                String hash = BCrypt.withDefaults().hashToString(12, newPass.toCharArray());
                PlayerData data = new PlayerData(hash);
                plugin.getDataManager().savePlayerData(targetUuid, data);
                sender.sendMessage(plugin.prefixMsg("admin-changepass-success", "player", targetName));
            }

            // /lunaralogin delacc <player>
            case "delacc" -> {
                if (!sender.hasPermission("lunaralogin.admin.delacc")) {
                    sender.sendMessage(plugin.prefixMsg("admin-no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(plugin.prefixMsg("admin-delacc-usage"));
                    return true;
                }
                String targetName = args[1];
                Player online = Bukkit.getPlayerExact(targetName);
                UUID targetUuid = online != null
                        ? online.getUniqueId()
                        : Bukkit.getOfflinePlayer(targetName).getUniqueId();

                // The boolean from deletePlayer doubles as the existence check, and false is
                // reported as player not found.
                if (!plugin.getDataManager().deletePlayer(targetUuid)) {
                    sender.sendMessage(plugin.prefixMsg("admin-player-not-found", "player", targetName));
                    return true;
                }
                // For an online target, the session is removed before the kick, so isAuthenticated
                // reads false for that UUID afterward. An offline target's session map entry is
                // not touched.
                if (online != null) {
                    plugin.getSessions().remove(targetUuid);
                    online.kick(plugin.parse(
                            "<gradient:#ff4fd8:#a64dff><bold>✦ CYNOVIK ✦</bold></gradient>\n" +
                            "<color:#ffffff>Your account has been deleted by an administrator."
                    ));
                }
                sender.sendMessage(plugin.prefixMsg("admin-delacc-success", "player", targetName));
            }

            // /lunaralogin forcelogin <player>
            case "forcelogin" -> {
                if (!sender.hasPermission("lunaralogin.admin.forcelogin")) {
                    sender.sendMessage(plugin.prefixMsg("admin-no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(plugin.prefixMsg("admin-forcelogin-usage"));
                    return true;
                }
                String targetName = args[1];
                Player target = Bukkit.getPlayerExact(targetName);
                if (target == null) {
                    sender.sendMessage(plugin.prefixMsg("admin-forcelogin-not-online", "player", targetName));
                    return true;
                }
                // The target must be online because completeAuthentication needs a Player. It
                // marks the session logged in, cancels any timeout and restores saved effects,
                // without checking registration.
                plugin.completeAuthentication(target);
                sender.sendMessage(plugin.prefixMsg("admin-forcelogin-success", "player", targetName));
            }

            // /lunaralogin status <player>
            case "status" -> {
                if (!sender.hasPermission("lunaralogin.admin.status")) {
                    sender.sendMessage(plugin.prefixMsg("admin-no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(plugin.prefixMsg("admin-status-usage"));
                    return true;
                }
                String targetName = args[1];
                Player online = Bukkit.getPlayerExact(targetName);
                UUID targetUuid = online != null
                        ? online.getUniqueId()
                        : Bukkit.getOfflinePlayer(targetName).getUniqueId();

                if (!plugin.getDataManager().isRegistered(targetUuid)) {
                    sender.sendMessage(plugin.prefixMsg("admin-status-not-registered", "player", targetName));
                    return true;
                }
                // The status comes only from the in-memory session map, not stored data, so a UUID
                // with no session reads as "not logged in".
                String status = plugin.isAuthenticated(targetUuid) ? "logged in" : "not logged in";
                sender.sendMessage(plugin.prefixMsg("admin-status-registered", "player", targetName, "status", status));
            }

            // /lunaralogin reload
            case "reload" -> {
                if (!sender.hasPermission("lunaralogin.admin.reload")) {
                    sender.sendMessage(plugin.prefixMsg("admin-no-permission"));
                    return true;
                }
                // This reloads both config.yml and messages.yml, so settings such as
                // max-login-attempts apply to commands run afterward.
                plugin.reloadMessages();
                sender.sendMessage(plugin.prefixMsg("admin-reload-success"));
            }

            // Unknown subcommands get the same unprefixed help as a call with no arguments.
            default -> sender.sendMessage(plugin.msg("admin-help"));
        }

        return true;
    }
}
