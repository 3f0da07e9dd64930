// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: walks a mob straight towards a point until stopped.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PathNavigation {
    protected final Mob mob;
    @Nullable
    private Vec3 destination;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z) {
        destination = new Vec3(x, y, z);
        return true;
    }

    public void stop() {
        destination = null;
    }

    /** One step of at most 0.25 blocks towards the destination. */
    public void tick() {
        if (destination == null) {
            return;
        }
        double dx = destination.x - mob.getX();
        double dy = destination.y - mob.getY();
        double dz = destination.z - mob.getZ();
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length <= 0.25) {
            mob.setPos(destination.x, destination.y, destination.z);
            destination = null;
        } else {
            double f = 0.25 / length;
            mob.setPos(mob.getX() + dx * f, mob.getY() + dy * f, mob.getZ() + dz * f);
        }
    }
}
