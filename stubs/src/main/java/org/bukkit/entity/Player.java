// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.entity;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

public interface Player extends OfflinePlayer, CommandSender {

    void kick(Component message);

    Collection<PotionEffect> getActivePotionEffects();

    boolean addPotionEffect(PotionEffect effect);

    boolean clearActivePotionEffects();
}
