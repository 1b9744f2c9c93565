// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Only cancellable events extend it here. */
public abstract class PlayerEvent {

    private final Player player;
    private boolean cancelled;

    protected PlayerEvent(Player player) { this.player = player; }

    public final Player getPlayer() { return player; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
