package it.ixlatia.feature;

import it.ixlatia.store.SirConfig;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Calcoli della fisica delle bubble column con moltiplicatore configurabile.
 *
 * <p>La vanilla aggiunge 0,06 blocchi/tick verso l'alto e 0,03 verso il basso fino a raggiungere
 * 0,7 e -0,3; qui sia l'accelerazione sia il limite vengono moltiplicati.
 */
public final class WaterElevatorTuning {
    public static final double MIN_MULTIPLIER = 1.0D;
    public static final double MAX_MULTIPLIER = 5.0D;
    public static final double DEFAULT_MULTIPLIER = 3.0D;

    private static final double VANILLA_UP_ACCELERATION = 0.06D;
    private static final double VANILLA_UP_LIMIT = 0.7D;
    private static final double VANILLA_DOWN_ACCELERATION = 0.03D;
    private static final double VANILLA_DOWN_LIMIT = -0.3D;

    private WaterElevatorTuning() {}

    /**
     * Applica l'accelerazione personalizzata solo quando il moltiplicatore configurato supera 1x.
     *
     * @return {@code true} se le velocita' sono state modificate
     */
    public static boolean apply(Entity entity, boolean dragDown) {
        double multiplier = multiplier(dragDown);
        // With 1x or a lower configured value the vanilla motion is left in place and false is
        // returned.
        if (multiplier <= MIN_MULTIPLIER) {
            return false;
        }

        // Solo la componente verticale viene modificata; quella orizzontale resta invariata.
        Vec3 movement = entity.getDeltaMovement();
        double y = velocityAfterInsideBubbleColumn(movement.y, dragDown, multiplier);
        entity.setDeltaMovement(movement.x, y, movement.z);
        // Reset so that fast lifts do not build up fall damage.
        entity.resetFallDistance();

        if (entity instanceof ServerPlayer player) {
            // Player motion is sent explicitly because the client would not otherwise see the
            // server's velocity change.
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
        return true;
    }

    public static double velocityAfterInsideBubbleColumn(
        double currentY,
        boolean dragDown,
        double multiplier
    ) {
        // The multiplier is clamped to 1..5 here as well, so values read straight from the config
        // cannot go beyond 5x.
        double safeMultiplier = Math.clamp(multiplier, MIN_MULTIPLIER, MAX_MULTIPLIER);
        if (dragDown) {
            // At 3x the downward pull is 0.09 per tick, with a limit of -0.9.
            return Math.max(
                VANILLA_DOWN_LIMIT * safeMultiplier,
                currentY - VANILLA_DOWN_ACCELERATION * safeMultiplier
            );
        }
        // At 3x the upward push is 0.18 per tick, with a limit of 2.1.
        return Math.min(
            VANILLA_UP_LIMIT * safeMultiplier,
            currentY + VANILLA_UP_ACCELERATION * safeMultiplier
        );
    }

    public static double multiplier(boolean dragDown) {
        return dragDown
            ? SirConfig.get().waterElevatorDownMultiplier
            : SirConfig.get().waterElevatorUpMultiplier;
    }

    /** Velocita' massima in blocchi al secondo, sempre positiva. */
    public static double limitBlocksPerSecond(boolean dragDown, double multiplier) {
        double safeMultiplier = Math.clamp(multiplier, MIN_MULTIPLIER, MAX_MULTIPLIER);
        // At 3x the upward limit is 0.7 × 3 × 20 = 42 blocks/s and the downward limit is 18
        // blocks/s; the sign of the down limit is flipped.
        return (dragDown ? -VANILLA_DOWN_LIMIT : VANILLA_UP_LIMIT)
            * safeMultiplier
            * 20.0D;
    }
}
