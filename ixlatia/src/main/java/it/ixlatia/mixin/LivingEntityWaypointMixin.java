/*
 * Cancels two vanilla LivingEntity queries at their start when the entity is a server player,
 * using vanish and visibility rules from other classes. Any other entity, and any player those
 * rules allow, falls through to the vanilla result. The two handlers share no state.
 */
package it.ixlatia.mixin;

import it.ixlatia.vanish.VanishManager;
import it.ixlatia.visibility.Visibility;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.waypoints.WaypointTransmitter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Player visibility:
 * - {@code canBeSeenByAnyone}: a vanished player cannot be perceived by anyone.
 * - {@code makeWaypointConnectionWith}: no waypoint connection is made for a receiver that may
 *   not see the source player's waypoint.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityWaypointMixin {

    @Inject(method = "canBeSeenByAnyone", at = @At("HEAD"), cancellable = true)
    private void ixlatia$vanishedCannotBePerceived(CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is needed because the mixin class is not a LivingEntity subtype
        // at compile time.
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof ServerPlayer player && VanishManager.isVanished(player)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "makeWaypointConnectionWith", at = @At("HEAD"), cancellable = true)
    private void ixlatia$filterWaypoints(ServerPlayer receiver,
                                        CallbackInfoReturnable<Optional<WaypointTransmitter.Connection>> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Returning an empty Optional before vanilla runs means no connection is built for this
        // receiver.
        if (self instanceof ServerPlayer source && !Visibility.canSeeWaypoint(receiver, source)) {
            cir.setReturnValue(Optional.empty());
        }
    }
}
