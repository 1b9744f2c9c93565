// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType getType, int getDuration, int getAmplifier) {

    public static final int INFINITE_DURATION = -1;
}
