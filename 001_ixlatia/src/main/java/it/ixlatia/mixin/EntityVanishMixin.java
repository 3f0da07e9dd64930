package it.ixlatia.mixin;

import it.ixlatia.vanish.VanishManager;

import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.class_3414;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vanish: three hooks on Entity — playSound mutes silent vanished players, the sprint particle
 * hook removes the trail, and the pushable check keeps vanished players from being pushed.
 */
@Mixin(class_1297.class)
public abstract class EntityVanishMixin {
    /**
     * Only sounds from this entity's own playSound are muted, and only when the player is both
     * vanished and silent.
     */
    @Inject(method = "method_5783(Lnet/minecraft/class_3414;FF)V", at = @At("HEAD"), cancellable = true)
    private void ixlatia$silenceVanished(class_3414 sound, float volume, float pitch, CallbackInfo info) {
        class_1297 self = (class_1297) (Object) this;
        if (self instanceof class_3222 player && VanishManager.isSilent(player)) {
            info.cancel();
        }
    }

    /**
     * Cancels the sprint particle trail that would reveal a vanished player's position.
     */
    @Inject(method = "method_5839", at = @At("HEAD"), cancellable = true)
    private void ixlatia$noSprintParticles(CallbackInfo info) {
        class_1297 self = (class_1297) (Object) this;
        if (self instanceof class_3222 player && VanishManager.isVanished(player)) {
            info.cancel();
        }
    }

    /**
     * Reporting not pushable stops other entities from shoving a vanished player.
     */
    @Inject(method = "method_5810", at = @At("HEAD"), cancellable = true)
    private void ixlatia$vanishedAreNotPushable(CallbackInfoReturnable<Boolean> info) {
        class_1297 self = (class_1297) (Object) this;
        if (self instanceof class_3222 player && VanishManager.isVanished(player)) {
            info.setReturnValue(false);
        }
    }
}
