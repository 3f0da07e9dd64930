package it.ixlatia.mixin;

import it.ixlatia.vanish.VanishManager;

import net.minecraft.class_1297;
import net.minecraft.class_1333;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Generic "look at entity" control used by mobs. Cancels setLookAt when the target is a
 * vanished player.
 */
@Mixin(class_1333.class)
public abstract class LookControlMixin {

    /**
     * Single-entity overload: a vanished player target is dropped before any look target is
     * stored.
     */
    @Inject(method = "method_35111(Lnet/minecraft/class_1297;)V",
            at = @At("HEAD"), cancellable = true)
    private void ixlatia$ignoreVanishedTarget(class_1297 target, CallbackInfo ci) {
        if (target instanceof class_3222 p && VanishManager.isVanished(p)) ci.cancel();
    }

    /**
     * Overload with explicit turn speeds; it needs the same check, otherwise callers using it
     * would still track vanished players.
     */
    @Inject(method = "method_6226(Lnet/minecraft/class_1297;FF)V",
            at = @At("HEAD"), cancellable = true)
    private void ixlatia$ignoreVanishedTarget(class_1297 target, float yRot, float xRot, CallbackInfo ci) {
        if (target instanceof class_3222 p && VanishManager.isVanished(p)) ci.cancel();
    }
}
