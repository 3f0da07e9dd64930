package it.ixlatia.mixin;

import it.ixlatia.store.SirState;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Items of a player with the unbreakable state never wear out: the durability change
 * computed in {@code ItemStack#processDurabilityChange} becomes 0 for them.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackUnbreakableMixin {

    /**
     * Cancelling at the head skips the usual unbreaking calculation entirely for these players.
     */
    @Inject(method = "processDurabilityChange", at = @At("HEAD"), cancellable = true)
    private void ixlatia$neverWearOut(int amount, ServerLevel level,
                                     @Nullable ServerPlayer player,
                                     CallbackInfoReturnable<Integer> cir) {
        // Without a player, such as wear not caused by one, the usual change applies.
        if (player != null && SirState.hasUnbreakable(player.getUUID())) {
            cir.setReturnValue(0);
        }
    }
}
