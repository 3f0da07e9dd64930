/*
 * Rewrites the list that Block.getDrops returns, swapping it for whatever Autosmelt.smeltOreDrops
 * builds from it. This happens only when the breaking entity is a Player that passes
 * Autosmelt.isEnabledFor and the block state passes Autosmelt.isOre. Any failed check returns
 * early, leaving the vanilla list as the result.
 */
package it.ixlatia.mixin;

import it.ixlatia.feature.Autosmelt;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Autosmelt for block drops: when a matching player breaks an ore, the loot comes back smelted. */
@Mixin(Block.class)
public abstract class BlockDropsMixin {
    /**
     * Injecting at RETURN with cancellable set lets the handler read the computed list via
     * getReturnValue and replace it via setReturnValue; the target is static, so the handler is
     * static too.
     */
    @Inject(
        method = "getDrops(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/entity/BlockEntity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;)Ljava/util/List;",
        at = @At("RETURN"), cancellable = true)
    private static void ixlatia$autosmeltBlockDrops(BlockState state, ServerLevel level, BlockPos pos,
                                                   BlockEntity blockEntity, Entity entity, ItemStack tool,
                                                   CallbackInfoReturnable<List<ItemStack>> info) {
        // The entity argument may be null or a non-player; the pattern match rejects both.
        if (!(entity instanceof Player player) || !Autosmelt.isEnabledFor(player)) {
            return;
        }
        if (!Autosmelt.isOre(state)) {
            return;
        }
        List<ItemStack> drops = info.getReturnValue();
        // A null or empty list is returned untouched, so smeltOreDrops never receives one.
        if (drops == null || drops.isEmpty()) {
            return;
        }
        info.setReturnValue(Autosmelt.smeltOreDrops(level, drops));
    }
}
