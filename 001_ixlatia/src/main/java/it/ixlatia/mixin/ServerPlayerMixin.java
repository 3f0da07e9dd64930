package it.ixlatia.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import it.ixlatia.feature.KeepInventoryGuard;
import it.ixlatia.game.HideAndSeek;
import it.ixlatia.nick.NickManager;
import it.ixlatia.vanish.VanishDeathMessages;
import it.ixlatia.vanish.VanishManager;
import it.ixlatia.visibility.Visibility;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides vanished players from viewers, disguises vanished killers in death messages, shows
 * nicknames in the tab list and cancels damage for invulnerable vanished players or when an
 * active hide-and-seek game says so ({@link HideAndSeek#shouldCancelDamage}).
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {

    /**
     * Wraps the death message after vanilla builds it, so a vanished killer can be disguised
     * without rebuilding the text.
     */
    @ModifyExpressionValue(method = "method_6078",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1283;method_5548()Lnet/minecraft/class_2561;"))
    private net.minecraft.class_2561 ixlatia$camouflageVanishedKiller(
            net.minecraft.class_2561 original, net.minecraft.class_1282 source) {
        class_3222 self = (class_3222) (Object) this;
        return VanishDeathMessages.camouflage(self, source, original);
    }

    /** Enforces keep-inventory before vanilla handles the death. */
    @Inject(method = "method_6078", at = @At("HEAD"))
    private void ixlatia$forceKeepInventoryBeforeDeath(
            net.minecraft.class_1282 source,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Injected at the head so keep-inventory is in force before vanilla decides whether to
        // drop items.
        class_3222 self = (class_3222) (Object) this;
        net.minecraft.server.MinecraftServer server = self.method_51469().method_8503();
        // Server may be null; enforcement is then skipped rather than failing the death.
        if (server != null) KeepInventoryGuard.enforce(server);
    }

    @Inject(method = "method_5680", at = @At("HEAD"), cancellable = true)
    private void ixlatia$hideVanishedPlayers(
            net.minecraft.class_3222 viewer,
            CallbackInfoReturnable<Boolean> cir
    ) {
        net.minecraft.class_3222 self = (net.minecraft.class_3222) (Object) this;
        // During a pending nick refresh the player is hidden from everyone, so trackers drop and
        // later re-add the entity with the new profile.
        if (NickManager.isRespawning(self.method_5667())) {
            cir.setReturnValue(false);
            return;
        }
        // Vanish visibility is checked only after the respawn case, which already hides from all
        // viewers.
        if (!Visibility.canSeeEntity(viewer, self)) cir.setReturnValue(false);
    }

    @Inject(method = "method_14206", at = @At("HEAD"), cancellable = true)
    private void ixlatia$nickInTabList(
            CallbackInfoReturnable<net.minecraft.class_2561> cir
    ) {
        net.minecraft.class_3222 self = (net.minecraft.class_3222) (Object) this;
        // A null nick leaves the vanilla tab-list name in place.
        net.minecraft.class_2561 nick = NickManager.nickComponent(self.method_5667());
        if (nick != null) cir.setReturnValue(nick);
    }

    /** Invulnerable vanished players take no damage; otherwise an active hide-and-seek game may cancel it. */
    @Inject(method = "method_64397", at = @At("HEAD"), cancellable = true)
    private void ixlatia$vanishedAreImmortal(
            net.minecraft.class_3218 level,
            net.minecraft.class_1282 source,
            float amount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        class_3222 self = (class_3222) (Object) this;
        // Invulnerable vanished players are protected before any game rule is consulted.
        if (VanishManager.isInvulnerable(self)) {
            cir.setReturnValue(false);
            return;
        }
        HideAndSeek game = HideAndSeek.active();
        if (game == null) return;
        // Attacker is null for non-player damage sources such as mobs or falls; the game still
        // decides on those.
        net.minecraft.class_3222 attacker = source.method_5529() instanceof net.minecraft.class_3222 a ? a : null;
        if (game.shouldCancelDamage(self, attacker)) cir.setReturnValue(false);
    }
}
