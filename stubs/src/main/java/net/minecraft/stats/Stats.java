// Stand-in for Minecraft's net.minecraft.stats.Stats: the statistic types and custom statistics the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>(Identifier.withDefaultNamespace("custom"));
    /** Ticks played, incremented once per server tick for each online player. */
    public static final Identifier PLAY_TIME = Identifier.withDefaultNamespace("play_time");

    private Stats() {
    }
}
