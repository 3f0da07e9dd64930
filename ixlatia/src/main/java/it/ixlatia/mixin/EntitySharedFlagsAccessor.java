/*
 * Exposes Entity's static key for the shared flags byte in its synced entity data.
 */
package it.ixlatia.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntitySharedFlagsAccessor {
    @Accessor("DATA_SHARED_FLAGS_ID")
    static EntityDataAccessor<Byte> ixlatia$getSharedFlagsAccessor() {
        // Mixin replaces this body, so the throw runs only if the accessor was not applied.
        throw new AssertionError();
    }
}
