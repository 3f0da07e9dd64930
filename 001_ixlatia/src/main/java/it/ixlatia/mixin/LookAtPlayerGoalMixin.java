package it.ixlatia.mixin;

import it.ixlatia.vanish.VanishManager;

import net.minecraft.class_1297;
import net.minecraft.class_1361;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mobs look at you when you walk near (LookAtPlayerGoal). Cancels if the in-range player is
 * vanished — at start, and on each tick before it turns the head.
 */
@Mixin(class_1361.class)
public abstract class LookAtPlayerGoalMixin {

    /**
     * Whichever entity the goal has picked to look at; only a server player whose vanish flag is
     * set is treated specially here.
     */
    @Shadow protected class_1297 field_6484;

    /**
     * Returning false from the start check keeps the goal from beginning while the chosen target
     * is vanished.
     */
    @Inject(method = "method_6266", at = @At("HEAD"), cancellable = true)
    private void ixlatia$stopLookingAtVanished(CallbackInfoReturnable<Boolean> cir) {
        if (field_6484 instanceof class_3222 p && VanishManager.isVanished(p)) cir.setReturnValue(false);
    }

    /**
     * The target can vanish after the goal has started, so each tick is checked too and the head
     * turn is skipped.
     */
    @Inject(method = "method_6268", at = @At("HEAD"), cancellable = true)
    private void ixlatia$doNotTurnHeadTowardsVanished(CallbackInfo ci) {
        if (field_6484 instanceof class_3222 p && VanishManager.isVanished(p)) ci.cancel();
    }
}
