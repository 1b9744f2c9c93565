// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.plugin;

import java.util.Map;

public record PluginDescriptionFile(String getName, String getVersion, String getMain, Map<?, ?> commands) {
}
