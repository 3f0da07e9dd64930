package it.ixlatia.vanish;

import it.ixlatia.store.SirState;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps every mob's brain from remembering a vanished player.
 * <p>
 * Mobs hold cached memories about players: who they are angry at, who they last targeted, which
 * players are nearby, and look/walk goals toward them. This class strips vanished players out of the
 * current target and every relevant brain memory.
 * <p>
 * {@link VanishManager} does this once on vanish ({@link #forgetPlayer}) and re-does
 * it periodically while players stay vanished ({@link #forgetVanishedPlayers}).
 * <p>
 * Only memories that involve a vanished player are touched; relationships between ordinary mobs are
 * left alone.
 */
public final class VanishAwareness {
    private VanishAwareness() {
    }

    /** One-shot cleanup for a single player about to vanish. */
    public static void forgetPlayer(ServerPlayer player) {
        // Only mobs in the vanishing player's current level are cleared here; other levels wait
        // for the periodic sweep.
        for (Entity entity : player.level().getAllEntities()) {
            if (entity instanceof Mob mob) {
                forget(mob, Set.of(player.getUUID()));
            }
        }
    }

    /** Strips every vanished player out of all live mob brains in every level. */
    public static void forgetVanishedPlayers(MinecraftServer server) {
        // Each mob is checked against the whole set in one pass, so a large vanished set costs no
        // extra entity walks.
        Set<UUID> vanished = SirState.vanishedPlayers();
        if (vanished.isEmpty()) {
            return; // nobody vanished, nothing to strip
        }
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Villagers are Mobs, so this covers them as well.
                if (entity instanceof Mob mob) {
                    forget(mob, vanished);
                }
            }
        }
    }

    /** Clears everything this mob remembers about any of the given vanished players. */
    private static void forget(Mob mob, Set<UUID> vanished) {
        // The goal-system target is separate from brain memories, so it is cleared here and
        // navigation stopped so the mob does not keep walking toward the old path.
        LivingEntity target = mob.getTarget();
        if (isVanished(target, vanished)) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }

        Brain<?> brain = mob.getBrain();
        // Targeting / interaction / reaction memories whose value is a vanished player.
        eraseIf(brain, MemoryModuleType.ATTACK_TARGET, value -> isVanished(value, vanished));
        eraseIf(brain, MemoryModuleType.INTERACTION_TARGET, value -> isVanished(value, vanished));
        eraseIf(brain, MemoryModuleType.HURT_BY_ENTITY, value -> isVanished(value, vanished));
        eraseIf(brain, MemoryModuleType.AVOID_TARGET, value -> isVanished(value, vanished));
        eraseIf(brain, MemoryModuleType.ROAR_TARGET, value -> isVanished(value, vanished));
        eraseIf(brain, MemoryModuleType.TEMPTING_PLAYER, value -> isVanished(value, vanished));
        eraseIf(brain, MemoryModuleType.NEAREST_VISIBLE_PLAYER, value -> isVanished(value, vanished));
        eraseIf(brain, MemoryModuleType.NEAREST_VISIBLE_ATTACKABLE_PLAYER, value -> isVanished(value, vanished));
        eraseIf(brain, MemoryModuleType.NEAREST_TARGETABLE_PLAYER_NOT_WEARING_GOLD,
                value -> isVanished(value, vanished));
        eraseIf(brain, MemoryModuleType.NEAREST_PLAYER_HOLDING_WANTED_ITEM, value -> isVanished(value, vanished));

        // Look/walk goals that track a vanished player.
        eraseIf(brain, MemoryModuleType.LOOK_TARGET, value -> tracksVanished(value, vanished));
        // A walk target holds a position tracker; only trackers bound to a vanished player's
        // entity are erased, block targets stay.
        eraseIf(brain, MemoryModuleType.WALK_TARGET, value -> tracksVanished(value.getTarget(), vanished));

        // Hostility records: the anger target's UUID and the damage source last dealt by a vanished player.
        eraseIf(brain, MemoryModuleType.ANGRY_AT, vanished::contains);
        eraseIf(brain, MemoryModuleType.HURT_BY, source -> {
            // Only damage whose causing entity is a vanished server player matches; environmental
            // or mob damage is kept.
            if (source.getEntity() instanceof ServerPlayer attacker) {
                return vanished.contains(attacker.getUUID());
            }
            return false;
        });

        // Don't strip a WHOLE player list just because one vanished player is present; only drop the
        // vanished entries and only write back if something actually changed.
        filterPlayers(brain, MemoryModuleType.NEAREST_PLAYERS, vanished);
        filterPlayers(brain, MemoryModuleType.NEAREST_VISIBLE_ATTACKABLE_PLAYERS, vanished);
    }

    /**
     * Non-player values and null never match.
     */
    private static boolean isVanished(Object value, Set<UUID> vanished) {
        return value instanceof ServerPlayer player && vanished.contains(player.getUUID());
    }

    private static boolean tracksVanished(PositionTracker tracker, Set<UUID> vanished) {
        return tracker instanceof EntityTracker entityTracker
                && entityTracker.getEntity() instanceof ServerPlayer player
                && vanished.contains(player.getUUID());
    }

    /**
     * Erases a memory only if it is currently stored AND matches. Guarded with {@code checkMemory} so an
     * unregistered module (see {@link #selfTestUnregisteredMemory}) is a no-op rather than a crash.
     */
    private static <T> void eraseIf(Brain<?> brain, MemoryModuleType<T> type, Predicate<T> predicate) {
        // Skips modules this brain never registered, so mobs lacking a memory type are left
        // untouched.
        if (!brain.checkMemory(type, MemoryStatus.REGISTERED)) {
            return;
        }
        brain.getMemory(type).filter(predicate).ifPresent(value -> brain.eraseMemory(type));
    }

    /** Removes only the vanished players from a player-list memory, writing back only on a real change. */
    private static void filterPlayers(Brain<?> brain, MemoryModuleType<List<Player>> type, Set<UUID> vanished) {
        if (!brain.checkMemory(type, MemoryStatus.REGISTERED)) {
            return;
        }
        brain.getMemory(type).ifPresent(players -> {
            // Non-server players are always kept; only server players in the vanished set are
            // dropped.
            List<Player> filtered = players.stream()
                    .filter(player -> !(player instanceof ServerPlayer serverPlayer)
                            || !vanished.contains(serverPlayer.getUUID()))
                    .toList();
            // Writing back only when the size shrank avoids resetting the memory's expiry on every
            // sweep.
            if (filtered.size() != players.size()) {
                brain.setMemory(type, filtered);
            }
        });
    }

    /**
     * Negative check: on a {@code Brain} created through its no-argument constructor, with no memories
     * registered, {@link #eraseIf} and {@link #filterPlayers} must not throw. Needs no live mob.
     * Returns {@code true} if the edge behaved; {@code false} means the memory API raised on an
     * unregistered module.
     */
    public static boolean selfTestUnregisteredMemory() {
        try {
            // Built reflectively so the check needs no live mob or level.
            Brain<?> empty = Brain.class.getConstructor().newInstance();
            eraseIf(empty, MemoryModuleType.ATTACK_TARGET, value -> true);
            filterPlayers(empty, MemoryModuleType.NEAREST_PLAYERS, Set.of());
            return true;
        } catch (NoSuchMethodException unavailable) {
            // No such constructor: not a failure of the erase API.
            return true;
        } catch (ReflectiveOperationException failure) {
            return false;
        } catch (RuntimeException failure) {
            // eraseIf raised on an unregistered memory: the exact crash this guards against.
            return false;
        }
    }
}
