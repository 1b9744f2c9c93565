// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    /**
     * Can be called again, unlike Bukkit, which refuses a second server.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
}
