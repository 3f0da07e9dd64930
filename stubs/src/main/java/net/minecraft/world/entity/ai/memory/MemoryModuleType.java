// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.MemoryModuleType: the typed keys of a mob brain's memories.
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.player.Player;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<LivingEntity> INTERACTION_TARGET = new MemoryModuleType<>("interaction_target");
    public static final MemoryModuleType<LivingEntity> HURT_BY_ENTITY = new MemoryModuleType<>("hurt_by_entity");
    public static final MemoryModuleType<LivingEntity> AVOID_TARGET = new MemoryModuleType<>("avoid_target");
    public static final MemoryModuleType<LivingEntity> ROAR_TARGET = new MemoryModuleType<>("roar_target");
    public static final MemoryModuleType<Player> TEMPTING_PLAYER = new MemoryModuleType<>("tempting_player");
    public static final MemoryModuleType<Player> NEAREST_VISIBLE_PLAYER = new MemoryModuleType<>("nearest_visible_player");
    public static final MemoryModuleType<Player> NEAREST_VISIBLE_ATTACKABLE_PLAYER = new MemoryModuleType<>("nearest_visible_attackable_player");
    public static final MemoryModuleType<Player> NEAREST_TARGETABLE_PLAYER_NOT_WEARING_GOLD = new MemoryModuleType<>("nearest_targetable_player_not_wearing_gold");
    public static final MemoryModuleType<Player> NEAREST_PLAYER_HOLDING_WANTED_ITEM = new MemoryModuleType<>("nearest_player_holding_wanted_item");
    public static final MemoryModuleType<PositionTracker> LOOK_TARGET = new MemoryModuleType<>("look_target");
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<UUID> ANGRY_AT = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<DamageSource> HURT_BY = new MemoryModuleType<>("hurt_by");
    public static final MemoryModuleType<List<Player>> NEAREST_PLAYERS = new MemoryModuleType<>("nearest_players");
    public static final MemoryModuleType<List<Player>> NEAREST_VISIBLE_ATTACKABLE_PLAYERS = new MemoryModuleType<>("nearest_visible_attackable_players");

    private final String name;

    /**
     * Only a name is held, for toString, whereas Minecraft's memory types are registry entries and
     * some carry a codec so their memory is saved.
     */
    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
