// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.IntegerProperty: a block-state property holding an int in a range.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values = new ArrayList<>();

    /**
     * Unlike Minecraft, which throws on a negative min or a max not above min, this stub checks no
     * range.
     */
    private IntegerProperty(String name, int min, int max) {
        super(name);
        for (int value = min; value <= max; value++) {
            values.add(value);
        }
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public Collection<Integer> getPossibleValues() {
        return values;
    }
}
