// Stand-in for Minecraft's net.minecraft.world.entity.animal.Cat: a mob that can sit (on a chest, keeping it shut).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Cat extends Mob {
    private boolean sitting;

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    public boolean isInSittingPose() {
        return sitting;
    }

    public void setInSittingPose(boolean sitting) {
        this.sitting = sitting;
    }
}
