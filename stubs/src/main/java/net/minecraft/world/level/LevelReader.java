// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: a block getter that also knows sky and biome.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public interface LevelReader extends BlockGetter {
    boolean canSeeSky(BlockPos pos);

    Holder<Biome> getBiome(BlockPos pos);
}
