/*
 * Builds two 40-block bubble columns once for the class: one over soul sand pushing up and one
 * over magma pulling down. Each test sets the multipliers through /velocitaascensore, then
 * teleports an entity into a column and reads its vertical speed after one tick. After each test
 * both multipliers go back to 3.0, are saved, and the player is sent back to spawn. After all
 * tests the columns are cleared.
 */
package it.ixlatia;

import static it.ixlatia.AutosmeltUnbreakableTest.says;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.ixlatia.store.SirConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Job 10 (water elevators): bubble columns push entities by the configured multipliers (EntityBubbleColumnMixin). */
class WaterElevatorTest {

    /**
     * The two columns stand 10 blocks apart on x at z 500, so neither one affects the other.
     */
    private static final int UP_X = 500;
    private static final int DOWN_X = 510;

    /** Two columns, 40 blocks tall: one over soul sand (pushing up), one over magma (pulling down). */
    @BeforeAll
    static void columns() {
        ServerLevel level = TestServer.server().overworld();
        for (int x : new int[] {UP_X, DOWN_X}) {
            Block floor = x == UP_X ? Blocks.SOUL_SAND : Blocks.MAGMA_BLOCK;
            // The floor at y 59 sets the column's direction; bubble blocks fill y 60 to 99 above
            // it.
            level.setBlockAndUpdate(new BlockPos(x, 59, 500), floor.defaultBlockState());
            for (int y = 60; y < 100; y++) {
                level.setBlockAndUpdate(new BlockPos(x, y, 500), Blocks.BUBBLE_COLUMN.defaultBlockState());
            }
        }
    }

    @AfterAll
    static void clear() {
        ServerLevel level = TestServer.server().overworld();
        // Clears y 59 to 99 in both columns, floors included.
        for (int y = 59; y < 100; y++) {
            level.setBlockAndUpdate(new BlockPos(UP_X, y, 500), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(DOWN_X, y, 500), Blocks.AIR.defaultBlockState());
        }
        AutosmeltUnbreakableTest.leave();
    }

    /** Vertical speed of the entity after one tick in the column, starting from the given speed. */
    private static double afterTick(Entity entity, int x, double speed) {
        // Block centre at y 80, in the middle of the column, so the entity stays inside it for the
        // whole tick.
        entity.teleportTo(x + 0.5, 80, 500.5);
        entity.setDeltaMovement(0, speed, 0);
        TestServer.ticks(1);
        return entity.getDeltaMovement().y;
    }

    @AfterEach
    void restore() {
        // 3.0 is the value the first test expects as the starting state.
        SirConfig.get().waterElevatorUpMultiplier = 3.0;
        SirConfig.get().waterElevatorDownMultiplier = 3.0;
        SirConfig.save();
        TestServer.player("T3Gino", 4).teleportTo(0.5, 64, 0.5);
    }

    @Test
    void bubbleColumnsPushThreeTimesFasterAndCapped() {
        ServerPlayer gino = TestServer.player("T3Gino", 4);
        says(TestServer.run(gino, "/velocitaascensore"), "Ascensori d'acqua: 3x in salita, 3x in discesa.");
        // From rest the speed is the multiplier times the vanilla step: 3 × 0.06 = 0.18 up and 3 ×
        // 0.03 = 0.09 down. Starting at 2.0 up or -0.85 down hits the caps of 3 × 0.7 = 2.1 and 3
        // × -0.3 = -0.9.
        assertEquals(0.18, afterTick(gino, UP_X, 0), 1e-9, "3 x 0.06 up a tick");
        assertEquals(2.1, afterTick(gino, UP_X, 2.0), 1e-9, "capped at 3 x 0.7");
        assertEquals(-0.09, afterTick(gino, DOWN_X, 0), 1e-9, "3 x 0.03 down a tick");
        assertEquals(-0.9, afterTick(gino, DOWN_X, -0.85), 1e-9, "capped at 3 x -0.3");
        Entity cow = EntityType.COW.create(gino.level());
        gino.level().addFreshEntity(cow);
        // A cow gets the same 0.18 as the player.
        assertEquals(0.18, afterTick(cow, UP_X, 0), 1e-9, "mobs ride it too");
        cow.discard();
    }

    @Test
    void upAndDownMultipliersAreSetApartAndVanillaRestores() {
        ServerPlayer gino = TestServer.player("T3Gino", 4);
        // salita changes only the up multiplier and discesa only the down one: 5 × 0.06 = 0.3 and
        // 2 × -0.03 = -0.06.
        says(TestServer.run(gino, "/velocitaascensore salita 5"), "Ascensori d'acqua in salita a 5x.");
        says(TestServer.run(gino, "/velocitaascensore discesa 2"), "Ascensori d'acqua in discesa a 2x.");
        assertEquals(0.3, afterTick(gino, UP_X, 0), 1e-9);
        assertEquals(-0.06, afterTick(gino, DOWN_X, 0), 1e-9);
        // vanilla sets both to 1x, giving the plain 0.06 and -0.03.
        says(TestServer.run(gino, "/velocitaascensore vanilla"), "Ascensori d'acqua in salita e in discesa a 1x.");
        assertEquals(0.06, afterTick(gino, UP_X, 0), 1e-9);
        assertEquals(-0.03, afterTick(gino, DOWN_X, 0), 1e-9);
        // A bare number sets both: 4 × 0.06 = 0.24 and 4 × -0.03 = -0.12.
        says(TestServer.run(gino, "/velocitaascensore 4"), "Ascensori d'acqua in salita e in discesa a 4x.");
        assertEquals(0.24, afterTick(gino, UP_X, 0), 1e-9);
        assertEquals(-0.12, afterTick(gino, DOWN_X, 0), 1e-9);
    }
}
