// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: a level reader, as the mod names it.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
