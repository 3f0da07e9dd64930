// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.EntityTracker: a position tracker that follows an entity.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityTracker implements PositionTracker {
    private Entity entity;

    /**
     * trackEyeHeight is ignored in this stub.
     */
    public EntityTracker(Entity entity, boolean trackEyeHeight) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** A living target is visible while it is alive, perceivable and within 16 blocks of the observer. */
    public boolean isVisibleBy(LivingEntity observer) {
        if (!(entity instanceof LivingEntity living)) {
            return true;
        }
        return living.isAlive() && living.canBeSeenByAnyone() && observer.distanceToSqr(living) <= 16.0 * 16.0;
    }
}
