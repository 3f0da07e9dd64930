/*
 * Drives console lines of the server's Main (gamerule, tick, setblock, give, equip, die, cat, use)
 * to check three world rules: keepInventory is forced back on; Frost Walker turns uncovered lava
 * sources near the feet into magma; and chests open under blocks and cats unless those options are
 * off. Each test connects its own player and disconnects it at the end. The chest test restores
 * both config options and removes every cat in finally.
 */
package it.ixlatia;

import static it.ixlatia.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.ixlatia.store.SirConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.gamerules.GameRules;

/** Jobs 19, 20 and 21 through the console: keep inventory forced on, Frost Walker on lava, chests that open under blocks and cats. */
class WorldRulesTest {

    @Test
    void keepInventoryIsTurnedBackOnAndHoldsAtDeath() {
        // After keepInventory is switched off, one tick must turn it back on in every level.
        TestServer.line("gamerule keepInventory false");
        TestServer.line("tick 1");
        for (ServerLevel level : TestServer.server().getAllLevels()) {
            assertTrue(level.getGameRules().get(GameRules.KEEP_INVENTORY), "keepInventory on in " + level);
        }

        // Turned off right before a death, with no tick between: the death itself turns it back on.
        ServerPlayer player = TestServer.player("T4Mortal", 0);
        TestServer.line("T4Mortal give diamond 4");
        // No tick runs between turning it off and dying, so only the death path can restore the
        // rule; the die line reports how many items are left.
        TestServer.line("gamerule keepInventory false");
        List<String> death = TestServer.line("T4Mortal die");
        assertTrue(has(death, "T4Mortal died, items still in the inventory: 4"), "the inventory was kept on death: " + death);
        TestServer.server().disconnect(player);
    }

    @Test
    void frostWalkerTurnsLavaSourcesUnderThePlayerToMagma() {
        ServerPlayer player = TestServer.player("T4Frost", 0);
        ServerLevel level = player.level();
        // A lava source east of the feet; covered lava north (stone above it); stone under the
        // player, who stands on it at y 65.
        for (String line : List.of("setblock 301 64 300 lava", "setblock 300 64 299 lava", "setblock 300 65 299 stone",
                "setblock 300 64 300 stone", "T4Frost equip feet diamond_boots frost_walker 2", "T4Frost at 300.5 65 300.5")) {
            TestServer.line(line);
        }
        BlockPos flowing = new BlockPos(299, 64, 300);
        // Flowing lava (LEVEL 3, not a source) to the west, placed directly because setblock
        // places a source.
        level.setBlockAndUpdate(flowing, Blocks.LAVA.defaultBlockState().setValue(LiquidBlock.LEVEL, 3));
        // One tick lets the boots act on the lava around the feet.
        TestServer.line("tick 1");

        assertTrue(level.getBlockState(new BlockPos(301, 64, 300)).is(Blocks.MAGMA_BLOCK), "a lava source next to the feet became magma");
        assertTrue(level.getBlockState(flowing).is(Blocks.LAVA), "flowing lava is left alone");
        assertTrue(level.getBlockState(new BlockPos(300, 64, 299)).is(Blocks.LAVA), "covered lava is left alone");
        TestServer.server().disconnect(player);
    }

    @Test
    void chestsOpenUnderBlocksAndCatsUnlessTurnedOff() {
        ServerPlayer player = TestServer.player("T4Chest", 0);
        // A chest under stone at x 400, a trapped chest with a cat on top at x 402, and an ender
        // chest under stone at x 404.
        for (String line : List.of("setblock 400 64 400 chest", "setblock 400 65 400 stone", "setblock 402 64 400 trapped_chest",
                "cat 402 65 400", "setblock 404 64 400 ender_chest", "setblock 404 65 400 stone")) {
            TestServer.line(line);
        }

        // SUCCESS means the chest opened; PASS further down means the use was refused.
        assertEquals("SUCCESS", use(400), "chest under a block opens");
        assertInstanceOf(ChestMenu.class, player.containerMenu);
        assertEquals("SUCCESS", use(402), "trapped chest under a cat opens");
        assertEquals("SUCCESS", use(404), "ender chest under a block opens");
        player.closeContainer();

        SirConfig config = SirConfig.get();
        // The old values are kept because the options are changed in memory only and are never
        // saved.
        boolean underBlocks = config.chestsOpenUnderBlocks;
        boolean underCats = config.chestsOpenUnderCats;
        try {
            config.chestsOpenUnderBlocks = false;
            config.chestsOpenUnderCats = false;
            assertEquals("PASS", use(400), "blocked by the block with the option off");
            assertEquals("PASS", use(402), "blocked by the cat with the option off");
            assertEquals("PASS", use(404), "ender chest blocked with the option off");
        } finally {
            config.chestsOpenUnderBlocks = underBlocks;
            config.chestsOpenUnderCats = underCats;
            // Every cat in the level is discarded, including the one spawned here, so later tests
            // start without it.
            for (Entity entity : player.level().getAllEntities()) {
                if (entity instanceof Cat) entity.discard();
            }
            TestServer.server().disconnect(player);
        }
    }

    /** A right click with an empty hand on the chest at x, 64, 400, through the console's `use`; returns its result. */
    private static String use(int x) {
        // Only the first log line of the use command is read.
        String line = TestServer.line("T4Chest use " + x + " 64 400").get(0);
        // Takes the text between the ": " that follows "used " and ", open", so a line holding
        // "used …: PASS, open…" yields PASS.
        return line.substring(line.indexOf(": ", line.indexOf("used ")) + 2, line.indexOf(", open"));
    }
}
