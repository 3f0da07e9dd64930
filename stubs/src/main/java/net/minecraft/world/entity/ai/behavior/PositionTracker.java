// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.PositionTracker: something a mob can look or walk towards.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.phys.Vec3;

public interface PositionTracker {
    Vec3 currentPosition();
}
