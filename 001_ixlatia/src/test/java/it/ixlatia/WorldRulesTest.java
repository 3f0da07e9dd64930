package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.ixlatia.store.SirConfig;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

/** Jobs 19, 20 and 21: keep inventory forced on, Frost Walker on lava, chests that open under blocks and cats. */
class WorldRulesTest {

    @Test
    void keepInventoryIsTurnedBackOnAndHoldsAtDeath() {
        ServerLevel nether = TestServer.server().getLevel(Level.NETHER);
        nether.getGameRules().set(GameRules.KEEP_INVENTORY, false, TestServer.server());
        TestServer.ticks(1);
        for (ServerLevel level : TestServer.server().getAllLevels()) {
            assertTrue(level.getGameRules().get(GameRules.KEEP_INVENTORY), "keepInventory on in " + level);
        }

        // Turned off right before a death, with no tick between: the death itself turns it back on.
        ServerPlayer player = TestServer.player("T4Mortal", 0);
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 4));
        player.level().getGameRules().set(GameRules.KEEP_INVENTORY, false, TestServer.server());
        player.hurtServer(player.level(), player.level().damageSources().generic(), Float.MAX_VALUE);
        assertEquals(4, player.getInventory().getItem(0).getCount(), "the inventory was kept on death");
        TestServer.server().disconnect(player);
    }

    @Test
    void frostWalkerTurnsLavaSourcesUnderThePlayerToMagma() {
        ServerPlayer player = TestServer.player("T4Frost", 0);
        ServerLevel level = player.level();
        BlockPos feet = new BlockPos(300, 65, 300);
        BlockPos source = feet.offset(1, -1, 0);
        BlockPos flowing = feet.offset(-1, -1, 0);
        BlockPos covered = feet.offset(0, -1, -1);
        level.setBlockAndUpdate(source, Blocks.LAVA.defaultBlockState());
        level.setBlockAndUpdate(covered, Blocks.LAVA.defaultBlockState());
        level.setBlockAndUpdate(flowing, Blocks.LAVA.defaultBlockState().setValue(LiquidBlock.LEVEL, 3));
        level.setBlockAndUpdate(covered.above(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(feet.below(), Blocks.STONE.defaultBlockState());

        ItemStack boots = new ItemStack(Items.DIAMOND_BOOTS);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(boots));
        enchantments.set(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FROST_WALKER), 2);
        EnchantmentHelper.setEnchantments(boots, enchantments.toImmutable());
        player.setItemSlot(EquipmentSlot.FEET, boots);
        player.teleportTo(300.5, 65, 300.5);
        player.setOnGround(true);
        TestServer.ticks(1);

        assertTrue(level.getBlockState(source).is(Blocks.MAGMA_BLOCK), "a lava source next to the feet became magma");
        assertTrue(level.getBlockState(flowing).is(Blocks.LAVA), "flowing lava is left alone");
        assertTrue(level.getBlockState(covered).is(Blocks.LAVA), "covered lava is left alone");
        TestServer.server().disconnect(player);
    }

    @Test
    void chestsOpenUnderBlocksAndCatsUnlessTurnedOff() {
        ServerPlayer player = TestServer.player("T4Chest", 0);
        ServerLevel level = player.level();
        BlockPos chest = new BlockPos(400, 64, 400);
        BlockPos trapped = chest.offset(2, 0, 0);
        BlockPos ender = chest.offset(4, 0, 0);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(chest.above(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(ender, Blocks.ENDER_CHEST.defaultBlockState());
        level.setBlockAndUpdate(ender.above(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(trapped, Blocks.TRAPPED_CHEST.defaultBlockState());
        Cat cat = EntityType.CAT.create(level);
        cat.setPos(trapped.getX() + 0.5, trapped.getY() + 1, trapped.getZ() + 0.5);
        cat.setInSittingPose(true);
        level.addFreshEntity(cat);

        assertEquals(InteractionResult.SUCCESS, use(player, chest), "chest under a block opens");
        assertInstanceOf(ChestMenu.class, player.containerMenu);
        player.closeContainer();
        assertEquals(InteractionResult.SUCCESS, use(player, trapped), "trapped chest under a cat opens");
        player.closeContainer();
        assertEquals(InteractionResult.SUCCESS, use(player, ender), "ender chest under a block opens");
        player.closeContainer();

        SirConfig config = SirConfig.get();
        boolean underBlocks = config.chestsOpenUnderBlocks;
        boolean underCats = config.chestsOpenUnderCats;
        try {
            config.chestsOpenUnderBlocks = false;
            config.chestsOpenUnderCats = false;
            assertEquals(InteractionResult.PASS, use(player, chest), "blocked by the block with the option off");
            assertEquals(InteractionResult.PASS, use(player, trapped), "blocked by the cat with the option off");
            assertEquals(InteractionResult.PASS, use(player, ender), "ender chest blocked with the option off");
        } finally {
            config.chestsOpenUnderBlocks = underBlocks;
            config.chestsOpenUnderCats = underCats;
            cat.discard();
            TestServer.server().disconnect(player);
        }
    }

    /** A right click with an empty hand on the block at pos. */
    private static InteractionResult use(ServerPlayer player, BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        return state.getBlock() instanceof EnderChestBlock ender ? ender.useWithoutItem(state, player.level(), pos, player)
                : ((ChestBlock) state.getBlock()).useWithoutItem(state, player.level(), pos, player);
    }
}
