// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the status effects the mod names, registered in BuiltInRegistries.MOB_EFFECT.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    /**
     * Speed and slowness carry no movement-speed modifier here, unlike Minecraft's, so giving them
     * changes no attribute.
     */
    public static final Holder<MobEffect> SPEED = register("speed", new MobEffect(true));
    public static final Holder<MobEffect> SLOWNESS = register("slowness", new MobEffect(false));
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", new MobEffect(true));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(true));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(false));
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect(false));

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(id), effect);
    }
}
