// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.potion;

/** Any name makes a type. */
public record PotionEffectType(String getName) {

    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");
}
