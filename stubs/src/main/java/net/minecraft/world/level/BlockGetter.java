// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: reads the block state and block entity at a position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
