// Stand-in for Minecraft's net.minecraft.server.network.Filterable: a text with an optional chat-filtered version.
package net.minecraft.server.network;

import java.util.Optional;

public record Filterable<T>(T raw, Optional<T> filtered) {
    /** The raw value with no filtered version. */
    public static <T> Filterable<T> passThrough(T raw) {
        return new Filterable<>(raw, Optional.empty());
    }
}
