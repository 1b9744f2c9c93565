// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.event;

public interface Listener {
}
