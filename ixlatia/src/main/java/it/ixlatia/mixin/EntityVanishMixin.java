/*
 * Hooks three Entity methods at HEAD and short-circuits them for ServerPlayer instances that
 * VanishManager flags. playSound is cancelled when isSilent holds, spawnSprintParticle is
 * cancelled when isVanished holds, and isPushable is forced to false under isVanished. Other
 * entities and non-server players fall through to vanilla behaviour.
 */
package it.ixlatia.mixin;

import it.ixlatia.vanish.VanishManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vanish: three hooks on Entity — playSound mutes silent vanished players, the sprint particle
 * hook removes the trail, and the pushable check keeps vanished players from being pushed.
 */
@Mixin(Entity.class)
public abstract class EntityVanishMixin {
    @Inject(method = "playSound(Lnet/minecraft/sounds/SoundEvent;FF)V", at = @At("HEAD"), cancellable = true)
    private void ixlatia$silenceVanished(SoundEvent sound, float volume, float pitch, CallbackInfo info) {
        // The cast through Object compiles because the mixin class is not an Entity at compile
        // time; at runtime this is the entity itself.
        Entity self = (Entity) (Object) this;
        // Muting checks isSilent rather than isVanished, so it follows its own flag.
        if (self instanceof ServerPlayer player && VanishManager.isSilent(player)) {
            info.cancel();
        }
    }

    @Inject(method = "spawnSprintParticle", at = @At("HEAD"), cancellable = true)
    private void ixlatia$noSprintParticles(CallbackInfo info) {
        Entity self = (Entity) (Object) this;
        if (self instanceof ServerPlayer player && VanishManager.isVanished(player)) {
            info.cancel();
        }
    }

    @Inject(method = "isPushable", at = @At("HEAD"), cancellable = true)
    private void ixlatia$vanishedAreNotPushable(CallbackInfoReturnable<Boolean> info) {
        Entity self = (Entity) (Object) this;
        if (self instanceof ServerPlayer player && VanishManager.isVanished(player)) {
            // Setting the return value on a cancellable callback also cancels the method, so the
            // vanilla pushability check never runs for these players.
            info.setReturnValue(false);
        }
    }
}
