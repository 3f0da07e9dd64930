// Stand-in for Minecraft's net.minecraft.world.entity.Mob: a living entity with a target, navigation, a look control, goals and a brain.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Mob extends LivingEntity {
    private final EntityType<? extends Mob> type;
    @Nullable
    private LivingEntity target;
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Brain<Mob> brain = new Brain<>(List.of(
            MemoryModuleType.NEAREST_VISIBLE_PLAYER, MemoryModuleType.LOOK_TARGET, MemoryModuleType.NEAREST_PLAYERS,
            MemoryModuleType.ATTACK_TARGET, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY));
    private final List<Goal> goals = new ArrayList<>();
    private final List<Goal> running = new ArrayList<>();

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(level);
        this.type = type;
        // Every stub mob gets this goal, whereas Minecraft's base Mob registers none and each
        // subclass adds its own in registerGoals.
        goals.add(new LookAtPlayerGoal(this, Player.class, 8.0F));
    }

    @Override
    protected Component getTypeName() {
        // The stub capitalises the type id, whereas Minecraft names the mob by its entity type's
        // translated description.
        return Component.literal(Character.toUpperCase(type.id().charAt(0)) + type.id().substring(1));
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public Brain<?> getBrain() {
        return brain;
    }

    /** Senses players (brain memories), then runs its goals. */
    @Override
    public void tick() {
        super.tick();
        if (!isAlive()) {
            return;
        }
        sensePlayers();
        // Goals run directly here, without Minecraft's goal selector, which orders them by
        // priority and keeps goals from competing for the same control flags.
        for (Goal goal : goals) {
            if (running.contains(goal)) {
                if (goal.canContinueToUse()) {
                    goal.tick();
                } else {
                    goal.stop();
                    running.remove(goal);
                }
            } else if (goal.canUse()) {
                goal.start();
                running.add(goal);
            }
        }
    }

    /** Players within 16 blocks go into NEAREST_PLAYERS; the nearest one this mob can see is remembered and looked at. */
    private void sensePlayers() {
        List<Player> near = new ArrayList<>();
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        for (Player player : serverLevel.players()) {
            if (player.isAlive() && player.distanceToSqr(this) <= 16.0 * 16.0) {
                near.add(player);
            }
        }
        near.sort((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this)));
        brain.setMemory(MemoryModuleType.NEAREST_PLAYERS, near);
        brain.eraseMemory(MemoryModuleType.NEAREST_VISIBLE_PLAYER);
        brain.eraseMemory(MemoryModuleType.LOOK_TARGET);
        for (Player player : near) {
            EntityTracker tracker = new EntityTracker(player, true);
            if (tracker.isVisibleBy(this)) {
                brain.setMemory(MemoryModuleType.NEAREST_VISIBLE_PLAYER, player);
                brain.setMemory(MemoryModuleType.LOOK_TARGET, tracker);
                break;
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker) {
            brain.setMemory(MemoryModuleType.HURT_BY, source);
            brain.setMemory(MemoryModuleType.HURT_BY_ENTITY, attacker);
        }
        return hurt;
    }

    /** Its kind's loot is dropped, then its equipment. */
    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        for (ItemStack stack : type.createLoot()) {
            spawnAtLocation(level, stack);
        }
        super.dropAllDeathLoot(level, source);
    }
}
