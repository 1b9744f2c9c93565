// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** sendMessage(Component) comes from Adventure's Audience, as in Paper. */
public interface CommandSender extends Audience {

    boolean hasPermission(String permission);
}
