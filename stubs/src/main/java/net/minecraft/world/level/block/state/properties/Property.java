// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: a named block-state property with its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/**
 * Compared by identity, unlike Minecraft.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public abstract Collection<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
