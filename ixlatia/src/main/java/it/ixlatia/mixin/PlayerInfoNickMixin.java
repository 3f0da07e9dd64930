package it.ixlatia.mixin;

import com.mojang.authlib.GameProfile;

import it.ixlatia.nick.NickManager;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Renames the GameProfile put into player-info entries, so the tab list shows the nick.
 *
 * <p>This runs only at the moment a packet entry is built — server-internal lookups keep
 * using the real username through {@link net.minecraft.server.level.ServerPlayer#getGameProfile()}. If the
 * nick is empty or missing, {@link NickManager#profileFor} hands back the unmodified profile.
 */
@Mixin(ClientboundPlayerInfoUpdatePacket.Entry.class)
public abstract class PlayerInfoNickMixin {

    /**
     * Only the profile read inside this constructor is swapped; the player keeps the real profile
     * everywhere else.
     */
    @Redirect(
            method = "<init>(Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At(value = "INVOKE",
                     target = "getGameProfile()Lcom/mojang/authlib/GameProfile;")
    )
    private static GameProfile ixlatia$maskProfile(net.minecraft.server.level.ServerPlayer player) {
        // Falls back to the real profile when no nick or an empty nick is stored.
        return NickManager.profileFor(player);
    }
}
