package it.ixlatia.mixin;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.PlayerDataStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accessor to the player data storage of the player list. */
@Mixin(PlayerList.class)
public interface PlayerListAccessor {

    /**
     * The name must match the field in the target class, or the accessor fails when the mixin is
     * applied.
     */
    @Accessor("playerIo")
    PlayerDataStorage ixlatia$playerIo();
}
