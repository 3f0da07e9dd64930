package it.ixlatia.mixin;

import java.io.File;

import net.minecraft.world.level.storage.PlayerDataStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accessor to the folder of the player data files. */
@Mixin(PlayerDataStorage.class)
public interface PlayerDataStorageAccessor {

    /**
     * The name must match the field in the target class, or the accessor fails when the mixin is
     * applied.
     */
    @Accessor("playerDir")
    File ixlatia$playerDir();
}
