// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.plugin;

public interface Plugin {
}
