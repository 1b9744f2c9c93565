/*
 * Creates an account for a player who is neither logged in nor registered. The password must be
 * given twice, the two must match, and its length must fall within the configured limits. A bcrypt
 * hash is then saved as new PlayerData and the player is logged straight in.
 */
package dev.cynovik.login.commands;

import dev.cynovik.login.CynovikLogin;
import dev.cynovik.login.PlayerData;
import at.favre.lib.crypto.bcrypt.BCrypt;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegisterCommand implements CommandExecutor {

    private final CynovikLogin plugin;

    public RegisterCommand(CynovikLogin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.prefixMsg("must-be-player"));
            return true;
        }

        UUID uuid = player.getUniqueId();

        // These checks run before the arguments are read, so a logged-in or registered player
        // never reaches password handling.
        if (plugin.isAuthenticated(uuid)) {
            player.sendMessage(plugin.prefixMsg("already-logged-in"));
            return true;
        }

        if (plugin.getDataManager().isRegistered(uuid)) {
            player.sendMessage(plugin.prefixMsg("already-registered"));
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(plugin.msg("register-prompt"));
            return true;
        }

        String password = args[0];
        String confirm  = args[1];

        // The comparison is exact and case-sensitive, so "Secret1" and "secret1" count as a
        // mismatch.
        if (!password.equals(confirm)) {
            player.sendMessage(plugin.prefixMsg("passwords-dont-match"));
            return true;
        }

        // The same inclusive config limits as changepass apply here, defaulting to 6 and 32
        // characters.
        int minLen = plugin.getConfig().getInt("min-password-length", 6);
        int maxLen = plugin.getConfig().getInt("max-password-length", 32);

        if (password.length() < minLen) {
            player.sendMessage(plugin.prefixMsg("password-too-short", "min", String.valueOf(minLen)));
            return true;
        }
        if (password.length() > maxLen) {
            player.sendMessage(plugin.prefixMsg("password-too-long", "max", String.valueOf(maxLen)));
            return true;
        }

        // The hash is saved before completeAuthentication, so the account exists by the time the
        // session is marked logged in.
        String hash = BCrypt.withDefaults().hashToString(12, password.toCharArray());
        PlayerData data = new PlayerData(hash);
        plugin.getDataManager().savePlayerData(uuid, data);

        plugin.completeAuthentication(player);
        player.sendMessage(plugin.prefixMsg("register-success"));
        return true;
    }
}
