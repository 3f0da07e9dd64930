/*
 * Hooks into ServerPlayer to apply vanish, nick and hide-and-seek rules where vanilla builds death
 * messages, decides entity tracking, names tab-list entries and applies damage. Each hook reads
 * state from the managers and either replaces a value or cancels the vanilla method at its head;
 * none keeps state of its own.
 */
package it.ixlatia.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import it.ixlatia.feature.KeepInventoryGuard;
import it.ixlatia.game.HideAndSeek;
import it.ixlatia.nick.NickManager;
import it.ixlatia.vanish.VanishDeathMessages;
import it.ixlatia.vanish.VanishManager;
import it.ixlatia.visibility.Visibility;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides vanished players from viewers, disguises vanished killers in death messages, shows
 * nicknames in the tab list and cancels damage for invulnerable vanished players or when an
 * active hide-and-seek game says so ({@link HideAndSeek#shouldCancelDamage}).
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    /**
     * The vanilla death message is computed first, then handed to VanishDeathMessages with the
     * dying player and damage source, which returns the text actually broadcast.
     */
    @ModifyExpressionValue(method = "die",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/damagesource/CombatTracker;getDeathMessage()Lnet/minecraft/network/chat/Component;"))
    private net.minecraft.network.chat.Component ixlatia$camouflageVanishedKiller(
            net.minecraft.network.chat.Component original, net.minecraft.world.damagesource.DamageSource source) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        return VanishDeathMessages.camouflage(self, source, original);
    }

    /** Enforces keep-inventory before vanilla handles the death. */
    @Inject(method = "die", at = @At("HEAD"))
    private void ixlatia$forceKeepInventoryBeforeDeath(
            net.minecraft.world.damagesource.DamageSource source,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        // Runs at the head of die so keep-inventory is enforced before vanilla decides on dropping
        // items; if the level reports no server, this step is skipped.
        net.minecraft.server.MinecraftServer server = self.level().getServer();
        if (server != null) KeepInventoryGuard.enforce(server);
    }

    @Inject(method = "broadcastToPlayer", at = @At("HEAD"), cancellable = true)
    private void ixlatia$hideVanishedPlayers(
            ServerPlayer viewer,
            CallbackInfoReturnable<Boolean> cir
    ) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        // A player the nick system marks as respawning is hidden from every viewer, whatever the
        // visibility rules say.
        if (NickManager.isRespawning(self.getUUID())) {
            cir.setReturnValue(false);
            return;
        }
        // Otherwise visibility is decided per viewer; false keeps this player from being sent to
        // that viewer.
        if (!Visibility.canSeeEntity(viewer, self)) cir.setReturnValue(false);
    }

    @Inject(method = "getTabListDisplayName", at = @At("HEAD"), cancellable = true)
    private void ixlatia$nickInTabList(
            CallbackInfoReturnable<net.minecraft.network.chat.Component> cir
    ) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        // A null nick leaves the vanilla tab-list name in place.
        net.minecraft.network.chat.Component nick = NickManager.nickComponent(self.getUUID());
        if (nick != null) cir.setReturnValue(nick);
    }

    /** Invulnerable vanished players take no damage; otherwise an active hide-and-seek game may cancel it. */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void ixlatia$vanishedAreImmortal(
            net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.damagesource.DamageSource source,
            float amount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        if (VanishManager.isInvulnerable(self)) {
            cir.setReturnValue(false);
            return;
        }
        HideAndSeek game = HideAndSeek.active();
        if (game == null) return;
        // If the source's entity is not a player, such as a mob or no entity at all, the game gets
        // null as attacker.
        ServerPlayer attacker = source.getEntity() instanceof ServerPlayer a ? a : null;
        if (game.shouldCancelDamage(self, attacker)) cir.setReturnValue(false);
    }
}
