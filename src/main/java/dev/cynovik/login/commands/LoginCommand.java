/*
 * Authenticates a registered player by checking their password argument against the stored bcrypt
 * hash. A match hands off to completeAuthentication, which marks the session logged in, cancels
 * the timeout and restores effects. A miss increments the session's attempt counter and kicks the
 * player once the configured limit is reached.
 */
package dev.cynovik.login.commands;

import dev.cynovik.login.AuthSession;
import dev.cynovik.login.CynovikLogin;
import dev.cynovik.login.PlayerData;
import at.favre.lib.crypto.bcrypt.BCrypt;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {

    private final CynovikLogin plugin;

    public LoginCommand(CynovikLogin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.prefixMsg("must-be-player"));
            return true;
        }

        UUID uuid = player.getUniqueId();

        // The already-logged-in and registration checks come before reading arguments, so those
        // players get the specific message rather than the prompt.
        if (plugin.isAuthenticated(uuid)) {
            player.sendMessage(plugin.prefixMsg("already-logged-in"));
            return true;
        }

        if (!plugin.getDataManager().isRegistered(uuid)) {
            player.sendMessage(plugin.prefixMsg("not-registered"));
            return true;
        }

        // With no password given, the player sees the unprefixed login prompt, and the attempt is
        // not counted.
        if (args.length < 1) {
            player.sendMessage(plugin.msg("login-prompt"));
            return true;
        }

        PlayerData data = plugin.getDataManager().getPlayerData(uuid);
        if (data == null) {
            player.sendMessage(plugin.prefixMsg("not-registered"));
            return true;
        }

        String password = args[0];
        BCrypt.Result result = BCrypt.verifyer().verify(password.toCharArray(), data.getHashedPassword());

        if (result.verified) {
            plugin.completeAuthentication(player);
            player.sendMessage(plugin.prefixMsg("login-success"));
        } else {
            // The counter lives in the AuthSession and persists across calls. With the default
            // maximum of 5, attempts 1 to 4 show "n of 5", and the fifth wrong password kicks the
            // player because 5 >= 5.
            AuthSession session = plugin.getSession(uuid);
            session.incrementAttempts();
            int maxAttempts = plugin.getConfig().getInt("max-login-attempts", 5);
            int attempts = session.getLoginAttempts();

            if (attempts >= maxAttempts) {
                player.kick(plugin.prefixMsg("login-too-many-attempts"));
            } else {
                player.sendMessage(plugin.prefixMsg("login-wrong-password",
                        "attempts", String.valueOf(attempts),
                        "max", String.valueOf(maxAttempts)));
            }
        }

        return true;
    }
}
