// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();
}
