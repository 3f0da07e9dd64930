// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRules: the game rule values of a level, defaults until set.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class GameRules {
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keep_inventory", false);
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = new GameRule<>("show_death_messages", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    public <T> T get(GameRule<T> rule) {
        @SuppressWarnings("unchecked")
        T value = (T) values.getOrDefault(rule, rule.defaultValue());
        return value;
    }

    public <T> void set(GameRule<T> rule, T value, @Nullable MinecraftServer server) {
        // The server argument is ignored, so no change callback runs, unlike Minecraft's.
        values.put(rule, value);
    }
}
