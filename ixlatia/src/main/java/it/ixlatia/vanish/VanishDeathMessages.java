package it.ixlatia.vanish;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Camouflages death messages belonging to a vanished player.
 * <p>
 * Decides from three independent sources whether the victim's death was caused
 * by a vanished player, then swaps the vanilla death message for a non-player
 * cause.
 */
public final class VanishDeathMessages {
    /**
     * Each factory must yield a distinct message id with no causing entity; selfTest checks this.
     */
    private static final List<Function<DamageSources, DamageSource>> VANILLA_CAUSES = List.of(
            DamageSources::fall, DamageSources::drown, DamageSources::onFire,
            DamageSources::lava, DamageSources::inWall, DamageSources::cramming,
            DamageSources::starve, DamageSources::cactus, DamageSources::flyIntoWall,
            DamageSources::magic, DamageSources::wither, DamageSources::dragonBreath,
            DamageSources::dryOut, DamageSources::sweetBerryBush,
            DamageSources::freeze, DamageSources::stalagmite,
            DamageSources::hotFloor, DamageSources::lightningBolt,
            DamageSources::campfire, DamageSources::fellOutOfWorld);
    /**
     * Weak keys let a disconnected player's entry go once the player object is collected; the map
     * is synchronized for access from other threads.
     */
    private static final Map<ServerPlayer, String> LAST_CAUSE = Collections.synchronizedMap(new WeakHashMap<>());

    private VanishDeathMessages() {
    }

    /**
     * Replaces the player's death message with one from a broad pool of
     * non-player causes.
     * <p>
     * Contextual causes are tried first because they should match the
     * block that is actually affecting the victim.
     */
    public static Component camouflage(ServerPlayer victim, DamageSource fatalSource, Component original) {
        if (!wasCausedByVanishedPlayer(victim, fatalSource)) {
            return original;
        }

        DamageSources sources = victim.damageSources();
        String previous = LAST_CAUSE.get(victim);
        DamageSource contextual = contextualCause(victim, sources);
        DamageSource selected;
        // A contextual cause equal to the previous one is skipped so the same message is not shown
        // twice in a row.
        if (contextual != null && !contextual.getMsgId().equals(previous)) {
            selected = contextual;
        } else {
            selected = rotatingCause(victim, sources, previous);
        }

        LAST_CAUSE.put(victim, selected.getMsgId());
        return selected.getLocalizedDeathMessage(victim);
    }

    /**
     * Checks the damage source's entity, the kill credit and the last player
     * that hurt the victim.
     */
    private static boolean wasCausedByVanishedPlayer(ServerPlayer victim, DamageSource source) {
        // Any one of the three sources naming a vanished player is enough.
        if (isVanishedPlayer(source.getEntity())) {
            return true;
        }
        if (isVanishedPlayer(victim.getKillCredit())) {
            return true;
        }
        return isVanishedPlayer(victim.getLastHurtByPlayer());
    }

    private static boolean isVanishedPlayer(Object entity) {
        return entity instanceof ServerPlayer player && VanishManager.isVanished(player);
    }

    /** Reads the blocks actually around the player at death time. */
    private static DamageSource contextualCause(ServerPlayer victim, DamageSources sources) {
        // Only feet, head and the block below are read, so a hazard one block to the side is not
        // detected.
        BlockPos feetPos = victim.blockPosition();
        BlockState feet = victim.level().getBlockState(feetPos);
        BlockState head = victim.level().getBlockState(feetPos.above());
        BlockState below = victim.level().getBlockState(feetPos.below());

        // Recreate common environmental death causes when the world confirms them.
        if (touches(feet, head, Blocks.LAVA)) {
            return sources.lava();
        }
        if (touches(feet, head, Blocks.FIRE) || touches(feet, head, Blocks.SOUL_FIRE)) {
            return sources.inFire();
        }
        if (touches(feet, head, Blocks.CAMPFIRE) || touches(feet, head, Blocks.SOUL_CAMPFIRE)) {
            return sources.campfire();
        }
        if (feet.is(Blocks.MAGMA_BLOCK) || below.is(Blocks.MAGMA_BLOCK)) {
            return sources.hotFloor();
        }
        if (touches(feet, head, Blocks.CACTUS)) {
            return sources.cactus();
        }
        if (touches(feet, head, Blocks.SWEET_BERRY_BUSH)) {
            return sources.sweetBerryBush();
        }
        if (touches(feet, head, Blocks.POWDER_SNOW)) {
            return sources.freeze();
        }
        if (feet.is(Blocks.POINTED_DRIPSTONE) || below.is(Blocks.POINTED_DRIPSTONE)) {
            return sources.stalagmite();
        }
        // Zero or negative air counts as drowning even when the player is no longer in water.
        if (victim.isInWater() || victim.getAirSupply() <= 0) {
            return sources.drown();
        }
        // Fall back to player state for causes that have no block context.
        if (victim.isOnFire()) {
            return sources.onFire();
        }
        if (victim.isFallFlying()) {
            return sources.flyIntoWall();
        }
        // A fall distance over 3 blocks matches the fall-damage threshold used as the cut-off
        // here.
        if (victim.fallDistance > 3.0) {
            return sources.fall();
        }
        if (victim.getFoodData().getFoodLevel() <= 0) {
            return sources.starve();
        }
        // Null sends the caller to the rotating pool.
        return null;
    }

    private static boolean touches(BlockState feet, BlockState head, Block block) {
        return feet.is(block) || head.is(block);
    }

    /** Avoids repeating the exact same vanilla death message twice in a row. */
    private static DamageSource rotatingCause(ServerPlayer victim, DamageSources sources, String previous) {
        // Start from a random point, then pick the first cause that differs from the
        // last one used for this player.
        int start = victim.getRandom().nextInt(VANILLA_CAUSES.size());
        // Wraps around the list, e.g. with 20 causes and start 18 the order is 18, 19, 0, 1 and so
        // on.
        for (int offset = 0; offset < VANILLA_CAUSES.size(); offset++) {
            DamageSource candidate = VANILLA_CAUSES.get((start + offset) % VANILLA_CAUSES.size()).apply(sources);
            if (!candidate.getMsgId().equals(previous)) {
                return candidate;
            }
        }
        // Reached only if every cause matched the previous id, which distinct ids rule out.
        return VANILLA_CAUSES.getFirst().apply(sources);
    }

    public static boolean selfTest(MinecraftServer server) {
        DamageSources sources = server.overworld().damageSources();
        Set<String> ids = new HashSet<>();
        for (Function<DamageSources, DamageSource> factory : VANILLA_CAUSES) {
            DamageSource source = factory.apply(sources);
            String id = source.getMsgId();
            if (id == null || id.isBlank() || id.equals("generic") || id.equals("genericKill")
                    || source.getEntity() != null || !ids.add(id)) {
                return false;
            }
        }
        // Requires every id to be unique and at least 15 causes in the pool.
        return ids.size() == VANILLA_CAUSES.size() && ids.size() >= 15;
    }
}
