package it.ixlatia.mixin;

import it.ixlatia.vanish.VanishManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mobs look at you when you walk near (LookAtPlayerGoal). Cancels if the in-range player is
 * vanished — in the check that keeps the goal going, and on each tick before it turns the head.
 */
@Mixin(LookAtPlayerGoal.class)
public abstract class LookAtPlayerGoalMixin {

    /**
     * Whichever entity the goal has picked to look at; only a server player whose vanish flag is
     * set is treated specially here.
     */
    @Shadow protected Entity lookAt;

    /**
     * Returning false from the check that keeps the goal going ends it while the chosen target is
     * vanished.
     */
    @Inject(method = "canContinueToUse", at = @At("HEAD"), cancellable = true)
    private void ixlatia$stopLookingAtVanished(CallbackInfoReturnable<Boolean> cir) {
        if (lookAt instanceof ServerPlayer p && VanishManager.isVanished(p)) cir.setReturnValue(false);
    }

    /**
     * The target can vanish after the goal has started, so each tick is checked too and the head
     * turn is skipped.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void ixlatia$doNotTurnHeadTowardsVanished(CallbackInfo ci) {
        if (lookAt instanceof ServerPlayer p && VanishManager.isVanished(p)) ci.cancel();
    }
}
