// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal: a mob looks at the nearest entity of a kind within range.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    @Nullable
    protected Entity lookAt;
    protected final float lookDistance;
    protected final Class<? extends LivingEntity> lookAtType;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
    }

    /** Picks the nearest living entity of the wanted kind within the look distance. */
    @Override
    public boolean canUse() {
        // The stub starts whenever a target is in range and keeps looking while it stays there,
        // whereas Minecraft's goal starts only by random chance (0.02 by default) and stops after
        // a random look time.
        lookAt = null;
        if (!(mob.level() instanceof ServerLevel level)) {
            return false;
        }
        double best = lookDistance * lookDistance;
        for (Entity entity : level.getAllEntities()) {
            if (entity != mob && lookAtType.isInstance(entity) && entity.isAlive()) {
                double distance = entity.distanceToSqr(mob);
                if (distance <= best) {
                    best = distance;
                    lookAt = entity;
                }
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt != null && lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance;
    }

    @Override
    public void stop() {
        lookAt = null;
    }

    @Override
    public void tick() {
        if (lookAt != null && lookAt.isAlive()) {
            mob.getLookControl().setLookAt(lookAt);
        }
    }
}
