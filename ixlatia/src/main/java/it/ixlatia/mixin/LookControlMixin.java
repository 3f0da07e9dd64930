/*
 * Keeps mobs from aiming their heads at vanished players by cancelling, before they run, both
 * setLookAt overloads that take an entity. Each injection checks the target with
 * VanishManager.isVanished and, on a match, skips the whole method, so no new look target is
 * recorded for that call.
 */
package it.ixlatia.mixin;

import it.ixlatia.vanish.VanishManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Generic "look at entity" control used by mobs. Cancels setLookAt when the target is a
 * vanished player.
 */
@Mixin(LookControl.class)
public abstract class LookControlMixin {

    @Inject(method = "setLookAt(Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), cancellable = true)
    private void ixlatia$ignoreVanishedTarget(Entity target, CallbackInfo ci) {
        if (target instanceof ServerPlayer p && VanishManager.isVanished(p)) ci.cancel();
    }

    /**
     * This overload, with explicit rotation speeds, needs its own injection; without it a vanished
     * target passed here would still turn the head.
     */
    @Inject(method = "setLookAt(Lnet/minecraft/world/entity/Entity;FF)V",
            at = @At("HEAD"), cancellable = true)
    private void ixlatia$ignoreVanishedTarget(Entity target, float yRot, float xRot, CallbackInfo ci) {
        if (target instanceof ServerPlayer p && VanishManager.isVanished(p)) ci.cancel();
    }
}
