/*
 * Cancels the two checks that keep a chest shut, a block above it and a cat sitting on it. Each is
 * under its own config flag, so either can be turned on without the other.
 */
package it.ixlatia.mixin;

import it.ixlatia.store.SirConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.ChestBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Se configurato, le casse si aprono anche con un blocco o un gatto sopra. */
@Mixin(ChestBlock.class)
public abstract class ChestUnderBlockMixin {

    /**
     * Returning false at HEAD tells vanilla the chest is not blocked. With the flag off, the
     * vanilla check runs as usual.
     */
    @Inject(method = "isBlockedChestByBlock", at = @At("HEAD"), cancellable = true)
    private static void ixlatia$ignoreBlockAbove(BlockGetter level, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (SirConfig.get().chestsOpenUnderBlocks) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Same as the block check, but controlled by chestsOpenUnderCats.
     */
    @Inject(method = "isCatSittingOnChest", at = @At("HEAD"), cancellable = true)
    private static void ixlatia$ignoreCatAbove(LevelAccessor level, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (SirConfig.get().chestsOpenUnderCats) {
            cir.setReturnValue(false);
        }
    }
}
