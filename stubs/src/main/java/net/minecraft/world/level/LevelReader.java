// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: a block getter, as the mod names it.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
