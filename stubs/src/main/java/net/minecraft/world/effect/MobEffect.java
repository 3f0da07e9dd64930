// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a kind of status effect (beneficial or harmful).
package net.minecraft.world.effect;

public class MobEffect {
    private final boolean beneficial;

    public MobEffect(boolean beneficial) {
        this.beneficial = beneficial;
    }
}
