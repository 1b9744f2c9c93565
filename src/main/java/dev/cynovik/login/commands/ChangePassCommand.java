/*
 * Lets a logged-in player replace their own password. The sender must be a player with an
 * authenticated session and must give two arguments. The old password is verified against the
 * stored bcrypt hash, and the new one must meet the configured length limits. A new hash is then
 * set on the existing PlayerData, which is saved.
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

public class ChangePassCommand implements CommandExecutor {

    private final CynovikLogin plugin;

    public ChangePassCommand(CynovikLogin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.prefixMsg("must-be-player"));
            return true;
        }

        UUID uuid = player.getUniqueId();

        // Only an authenticated session may change the password, and knowing the old password is
        // still required on top of that.
        if (!plugin.isAuthenticated(uuid)) {
            player.sendMessage(plugin.prefixMsg("changepass-must-login"));
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(plugin.parse(
                "<color:#ff4fd8>✖ <color:#ffffff>Usage: <color:#c77dff>/changepass <oldpassword> <newpassword>"
            ));
            return true;
        }

        String oldPass = args[0];
        String newPass = args[1];

        // A logged-in session does not guarantee a stored record, so a null here is reported as
        // not registered.
        PlayerData data = plugin.getDataManager().getPlayerData(uuid);
        if (data == null) {
            player.sendMessage(plugin.prefixMsg("not-registered"));
            return true;
        }

        BCrypt.Result result = BCrypt.verifyer().verify(oldPass.toCharArray(), data.getHashedPassword());
        if (!result.verified) {
            player.sendMessage(plugin.prefixMsg("changepass-wrong-old"));
            return true;
        }

        // The limits are read from config on every call, with defaults 6 and 32, and both bounds
        // are inclusive: with the defaults, 6 and 32 characters pass while 5 and 33 are rejected.
        int minLen = plugin.getConfig().getInt("min-password-length", 6);
        int maxLen = plugin.getConfig().getInt("max-password-length", 32);

        if (newPass.length() < minLen) {
            player.sendMessage(plugin.prefixMsg("password-too-short", "min", String.valueOf(minLen)));
            return true;
        }
        if (newPass.length() > maxLen) {
            player.sendMessage(plugin.prefixMsg("password-too-long", "max", String.valueOf(maxLen)));
            return true;
        }

        // The existing PlayerData object is updated in place and then saved, and the cost factor
        // 12 matches the register and admin paths.
        String newHash = BCrypt.withDefaults().hashToString(12, newPass.toCharArray());
        data.setHashedPassword(newHash);
        plugin.getDataManager().savePlayerData(uuid, data);

        player.sendMessage(plugin.prefixMsg("changepass-success"));
        return true;
    }
}
