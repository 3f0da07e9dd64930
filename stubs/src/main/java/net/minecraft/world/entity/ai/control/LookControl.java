// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: where a mob wants to look; nothing reads a head turn here, so setLookAt (the mod's hook) does nothing.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    public LookControl(Mob mob) {
    }

    public void setLookAt(Entity target) {
        setLookAt(target, 10.0F, 40.0F);
    }

    public void setLookAt(Entity target, float yMaxRotSpeed, float xMaxRotAngle) {
    }
}
