/*
 * Makes every living entity ignore damage whose direct source is a firework rocket tagged with
 * FireworkShows.SAFE_TAG; untagged rockets hurt as usual.
 */
package it.ixlatia.mixin;

import it.ixlatia.feature.FireworkShows;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** I fuochi marcati come decorativi non fanno danno alle entita' viventi. */
@Mixin(LivingEntity.class)
public abstract class DecorativeFireworkMixin {
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void ixlatia$safeDecorativeFireworks(
            ServerLevel level,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // getDirectEntity is the rocket itself. Returning false from hurtServer at HEAD skips the
        // whole damage handling and reports that no damage was taken.
        if (source.getDirectEntity() instanceof FireworkRocketEntity rocket
                && rocket.entityTags().contains(FireworkShows.SAFE_TAG)) {
            cir.setReturnValue(false);
        }
    }
}
