// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the server's view of its registries, looked up by registry key.
package net.minecraft.core;

import java.util.NoSuchElementException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    /** The built-in registry with that key. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        for (Registry<?> registry : BuiltInRegistries.all()) {
            if (registry.key().equals(registryKey)) {
                return (Registry<T>) registry;
            }
        }
        // NoSuchElementException here; Minecraft throws IllegalStateException for a missing
        // registry.
        throw new NoSuchElementException("Missing registry " + registryKey);
    }
}
