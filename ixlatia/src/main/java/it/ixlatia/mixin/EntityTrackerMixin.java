/*
 * Makes mob brains treat a player as not visible while VanishManager reports them vanished. Other
 * tracked entities, and players who are not vanished, go through the vanilla visibility check.
 */
package it.ixlatia.mixin;

import it.ixlatia.vanish.VanishManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** I giocatori in invisibilita' di ixlatia non sono visibili al cervello dei mob. */
@Mixin(EntityTracker.class)
public abstract class EntityTrackerMixin {

    /**
     * The entity this tracker follows, which is what the check concerns, not the observer.
     */
    @Shadow private Entity entity;

    @Inject(method = "isVisibleBy", at = @At("HEAD"), cancellable = true)
    private void ixlatia$vanishedIsNotVisibleToBrain(LivingEntity observer, CallbackInfoReturnable<Boolean> cir) {
        // Returning false at HEAD skips vanilla's visibility test entirely.
        if (this.entity instanceof ServerPlayer player && VanishManager.isVanished(player)) {
            cir.setReturnValue(false);
        }
    }
}
