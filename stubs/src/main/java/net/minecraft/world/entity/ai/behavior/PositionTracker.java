// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.PositionTracker: something a mob can look or walk towards.
package net.minecraft.world.entity.ai.behavior;

/**
 * No methods here, unlike Minecraft's.
 */
public interface PositionTracker {
}
