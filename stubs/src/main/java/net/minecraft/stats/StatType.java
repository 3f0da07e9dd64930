// Stand-in for Minecraft's net.minecraft.stats.StatType: a kind of statistic (e.g. minecraft:custom) keyed by values of T.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public class StatType<T> {
    private final Identifier id;

    public StatType(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }
}
