// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);

    void cancelTask(int taskId);
}
