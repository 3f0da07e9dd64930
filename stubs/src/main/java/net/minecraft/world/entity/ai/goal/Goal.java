// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal: one thing a mob may decide to do, started, ticked and stopped.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }
}
