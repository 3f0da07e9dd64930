/*
 * Turns lava source blocks into magma in a disc one block below a grounded, non-spectator player
 * wearing Frost Walker, when the config flag is on. LAST_SCAN keeps each player's dimension,
 * block, enchantment level and game tick from the last scan, so tick skips work while none of
 * these change within 10 ticks. forget, or losing the enchantment, clears that entry.
 */
package it.ixlatia.feature;

import it.ixlatia.store.SirConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FrostWalkerLava {
    /**
     * Keyed by player UUID; entries go only through forget or when the enchantment is absent.
     */
    private static final Map<UUID, ScanState> LAST_SCAN = new HashMap<>();

    private record ScanState(ResourceKey<Level> dimension, BlockPos position, int enchantment, long gameTick) {
    }

    private FrostWalkerLava() {
    }

    public static void tick(ServerPlayer player) {
        if (!SirConfig.get().frostWalkerOnLava) {
            return;
        }

        if (!player.onGround() || player.isSpectator()) {
            return;
        }

        ServerLevel level = player.level();
        Holder<Enchantment> frostWalker = level.registryAccess()
            .lookupOrThrow(Registries.ENCHANTMENT)
            .getOrThrow(Enchantments.FROST_WALKER);
        int enchantmentLevel = EnchantmentHelper.getEnchantmentLevel(frostWalker, player);
        if (enchantmentLevel <= 0) {
            LAST_SCAN.remove(player.getUUID());
            return;
        }

        BlockPos centre = player.blockPosition();
        long gameTick = level.getGameTime();
        ScanState previous = LAST_SCAN.get(player.getUUID());

        // Salta la scansione se il giocatore e' fermo nello stesso blocco da meno di 10 tick.
        if (
            previous != null
            && previous.dimension().equals(level.dimension())
            && previous.position().equals(centre)
            && previous.enchantment() == enchantmentLevel
            && gameTick - previous.gameTick() < 10L
        ) {
            return;
        }
        // Written only when a scan runs, so a player standing still is rescanned every 10 ticks.
        LAST_SCAN.put(
            player.getUUID(),
            new ScanState(level.dimension(), centre.immutable(), enchantmentLevel, gameTick)
        );

        // Level 1 gives radius 3, level 2 radius 4, capped at 16.
        int radius = Math.min(16, 2 + enchantmentLevel);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (BlockPos pos : BlockPos.betweenClosed(
            centre.offset(-radius, -1, -radius),
            centre.offset(radius, -1, radius)
        )) {
            // Keeps the square's corners out: only blocks whose centre lies within radius of the
            // player's exact position change, giving a disc.
            if (!pos.closerToCenterThan(player.position(), radius)) {
                continue;
            }

            // Lava is converted only where the block above it is air.
            cursor.set(pos.getX(), pos.getY() + 1, pos.getZ());
            if (!level.getBlockState(cursor).isAir()) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            if (isLavaSource(state)) {
                level.setBlockAndUpdate(pos.immutable(), Blocks.MAGMA_BLOCK.defaultBlockState());
            }
        }
    }

    public static void forget(ServerPlayer player) {
        LAST_SCAN.remove(player.getUUID());
    }

    private static boolean isLavaSource(BlockState state) {
        // Level 0 marks a source; flowing lava stays.
        return state.is(Blocks.LAVA) && state.getValue(LiquidBlock.LEVEL) == 0;
    }
}
