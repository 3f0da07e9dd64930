/*
 * Looks up an item from the built-in item registry in the default namespace, so "diamond" resolves
 * minecraft:diamond.
 */
package it.ixlatia.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class CompatItems {
    private CompatItems() {
    }

    public static Item vanilla(String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
    }
}
