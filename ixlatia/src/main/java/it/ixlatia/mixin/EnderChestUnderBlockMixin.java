package it.ixlatia.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import it.ixlatia.store.SirConfig;

import net.minecraft.world.level.block.EnderChestBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Se configurato, anche le ender chest si aprono con un blocco sopra. */
@Mixin(EnderChestBlock.class)
public abstract class EnderChestUnderBlockMixin {

    /** The block above no longer counts as blocking the lid; with the option off, vanilla logic runs. */
    @ModifyExpressionValue(method = "useWithoutItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;isRedstoneConductor(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)Z"))
    private boolean ixlatia$ignoreBlockAbove(boolean blocked) {
        // With the option on, this always yields false, so the lid never counts as blocked. The
        // config is read on every use, so a change applies at once.
        return blocked && !SirConfig.get().chestsOpenUnderBlocks;
    }
}
