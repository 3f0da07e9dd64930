// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: a mob's walking; stand-in mobs never walk, so only stop() is left.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    public PathNavigation(Mob mob) {
    }

    public void stop() {
    }
}
