// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {

    /**
     * Passed in as a flag; Paper works it out from the event's from and to locations.
     */
    private final boolean changedPosition;

    public PlayerMoveEvent(Player player, boolean changedPosition) {
        super(player);
        this.changedPosition = changedPosition;
    }

    public boolean hasChangedPosition() { return changedPosition; }
}
