/*
 * Holds each player in a login window from join until the plugin reports him authenticated. On
 * join it may save his potion effects and blind him, schedules a kick for when login-timeout
 * seconds have passed, and sends him a prompt. Until he is authenticated it cancels moves that
 * change his position, his chat, and every command but /login and /register, answering blocked
 * chat and commands with the same prompt. On quit it removes his session from the plugin's map and
 * cancels the pending kick. If that session is not logged in, it also gives back the effects saved
 * on join.
 */
package dev.cynovik.login.listeners;

import dev.cynovik.login.AuthSession;
import dev.cynovik.login.CynovikLogin;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * The login window: until authenticated, a player is blinded, held still, muted, and kicked on timeout.
 */
public class AuthListener implements Listener {

    private final CynovikLogin plugin;

    public AuthListener(CynovikLogin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        AuthSession session = plugin.getSession(uuid);

        if (plugin.getConfig().getBoolean("blind-before-auth", true)) {
            // The effects he has on joining are stored before Blindness is added, so the list
            // onQuit restores never contains this join's Blindness.
            session.setSavedEffects(player.getActivePotionEffects());
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, PotionEffect.INFINITE_DURATION, 0));
        }

        // login-timeout is read as seconds and the scheduler counts ticks, 20 a second. The
        // default 60 gives 1200 ticks and a setting of 2 gives 40. Multiplying by 20L makes the
        // product a long.
        long timeoutTicks = plugin.getConfig().getInt("login-timeout", 60) * 20L;
        session.setTimeoutTaskId(plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
            // Checked when the task runs, not when it is scheduled, so a player who authenticates
            // within the window is left alone.
            if (!plugin.isAuthenticated(uuid)) {
                player.kick(plugin.prefixMsg("login-timeout"));
            }
        }, timeoutTicks));

        prompt(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        AuthSession session = plugin.getSessions().remove(player.getUniqueId());
        if (session == null) {
            return;
        }
        // An id of -1 is skipped. Any other id is cancelled so that the kick task cannot run for a
        // player who has already left.
        if (session.getTimeoutTaskId() != -1) {
            plugin.getServer().getScheduler().cancelTask(session.getTimeoutTaskId());
        }
        // His own effects back, so that he doesn't keep the Blindness
        if (!session.isLoggedIn() && plugin.getConfig().getBoolean("blind-before-auth", true)) {
            // Effects he gained while not logged in are dropped too, since only the list saved on
            // join is added back.
            player.clearActivePotionEffects();
            for (PotionEffect effect : session.getSavedEffects()) {
                player.addPotionEffect(effect);
            }
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Turning his head stays free.
        if (event.hasChangedPosition() && !plugin.isAuthenticated(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        if (!plugin.isAuthenticated(event.getPlayer().getUniqueId())) {
            // The cancelled message reaches no one, and the sender gets the prompt in its place.
            event.setCancelled(true);
            prompt(event.getPlayer());
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // Only the first word is compared, ignoring case, so "/Register a a" passes. Any other
        // first word, including another spelling of the command, is blocked.
        String command = event.getMessage().split(" ")[0];
        if (!plugin.isAuthenticated(event.getPlayer().getUniqueId())
                && !command.equalsIgnoreCase("/login") && !command.equalsIgnoreCase("/register")) {
            event.setCancelled(true);
            prompt(event.getPlayer());
        }
    }

    private void prompt(Player player) {
        // The choice depends only on whether the data manager holds a hash under his UUID.
        player.sendMessage(plugin.msg(plugin.getDataManager().isRegistered(player.getUniqueId())
                ? "login-prompt" : "register-prompt"));
    }
}
