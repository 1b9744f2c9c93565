// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();
}
