// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: a biome, known only by its registered name.
package net.minecraft.world.level.biome;

public final class Biome {
}
