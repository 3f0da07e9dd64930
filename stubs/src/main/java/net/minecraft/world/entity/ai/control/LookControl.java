// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: turns a mob's head towards a wanted point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity target) {
        setLookAt(target, 10.0F, 40.0F);
    }

    public void setLookAt(Entity target, float yMaxRotSpeed, float xMaxRotAngle) {
        wantedX = target.getX();
        wantedY = target.getY() + 1.62;
        wantedZ = target.getZ();
        lookAtCooldown = 2;
    }

    /** While a target is wanted, the head yaw points at it (degrees, 0 = south). */
    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.getX();
            double dz = wantedZ - mob.getZ();
            mob.yHeadRot = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        }
    }
}
