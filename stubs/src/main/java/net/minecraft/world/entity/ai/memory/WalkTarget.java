// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.WalkTarget: where a mob wants to walk, as a position tracker.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.ai.behavior.PositionTracker;

public class WalkTarget {
    /**
     * No speed or distance here.
     */
    private final PositionTracker target;

    public WalkTarget(PositionTracker target) {
        this.target = target;
    }

    public PositionTracker getTarget() {
        return target;
    }
}
