// Stand-in for Minecraft's net.minecraft.world.item.component.ResolvableProfile: the player a head shows, by id until resolved.
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

public record ResolvableProfile(Optional<UUID> id) {
    /**
     * This profile holds only an id; Minecraft's also carries a name and properties.
     */
    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(Optional.of(id));
    }
}
