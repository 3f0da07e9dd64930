// Stand-in for Minecraft's net.minecraft.world.level.block.EnderChestBlock: opens the player's own ender chest slots unless a solid block is on top.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlock extends Block {
    public EnderChestBlock() {
        super("obsidian", false);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        BlockPos above = pos.above();
        if (level.getBlockState(above).isRedstoneConductor(level, above)) {
            return InteractionResult.PASS;
        }
        ChestBlock.openChestMenu(player, player.getEnderChestInventory(), getName());
        return InteractionResult.SUCCESS;
    }
}
