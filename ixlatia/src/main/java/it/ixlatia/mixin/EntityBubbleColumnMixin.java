/*
 * Lets WaterElevatorTuning handle an entity inside a bubble column before vanilla does. When apply
 * returns true, the vanilla push is skipped.
 */
package it.ixlatia.mixin;

import it.ixlatia.feature.WaterElevatorTuning;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityBubbleColumnMixin {
    /**
     * dragDown tells a downward column from an upward one.
     */
    @Inject(method = "onInsideBubbleColumn", at = @At("HEAD"), cancellable = true)
    private void ixlatia$fasterWaterElevator(boolean dragDown, CallbackInfo ci) {
        Entity self = (Entity)(Object)this;
        if (WaterElevatorTuning.apply(self, dragDown)) {
            ci.cancel();
        }
    }
}
