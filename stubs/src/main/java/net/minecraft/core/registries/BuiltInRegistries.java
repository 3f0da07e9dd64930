// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the registries filled by the game's static initialisers.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"));
    /**
     * Enchantments are a built-in registry here, while in Minecraft they are data-driven and come
     * from the server's RegistryAccess.
     */
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Registries.ENCHANTMENT, null);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT, null);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT, null);

    /** Every registry above, for RegistryAccess to find by key. */
    public static List<Registry<?>> all() {
        return List.of(ITEM, BLOCK, ENCHANTMENT, MOB_EFFECT, SOUND_EVENT);
    }

    private BuiltInRegistries() {
    }
}
