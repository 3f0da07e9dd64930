/*
 * Tests /autosmelt and /indistruttibile end to end on the shared TestServer. Players are created
 * with a permission level, commands are run as them or from the console, and the effects are read
 * from real drops and tool damage rather than from SirState. breakAs and killCow produce drops at
 * one fixed spot and describe each stack as "path xN", so assertions compare plain strings. Every
 * player here has a name starting with T3, so leave can disconnect exactly these. Each switch
 * turned on is turned off again within its test.
 */
package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Jobs 6 (Autosmelt) and 7 (Unbreakable): per-player switches acting through the drop and durability mixins. */
class AutosmeltUnbreakableTest {

    /**
     * One fixed position reused by every break and by mine's console lines, which use the same
     * coordinates.
     */
    private static final BlockPos SPOT = new BlockPos(300, 64, 300);

    /** Breaks the block at SPOT as the stand-in's Main `break` does; returns the drops as "id xN". */
    private static List<String> breakAs(ServerPlayer player, Block block) {
        ServerLevel level = player.level();
        level.setBlockAndUpdate(SPOT, block.defaultBlockState());
        // Drops are computed with the player and the held item as loot context, without running a
        // real block break.
        List<ItemStack> drops = Block.getDrops(level.getBlockState(SPOT), level, SPOT, level.getBlockEntity(SPOT),
                player, player.getMainHandItem());
        // The spot is left as air so each call starts from an empty block.
        level.setBlockAndUpdate(SPOT, Blocks.AIR.defaultBlockState());
        return drops.stream().map(AutosmeltUnbreakableTest::describe).toList();
    }

    /** Kills a fresh cow (wearing the given item) as Main's `kill` does; returns the new item entities. */
    private static List<String> killCow(ServerPlayer player, ItemStack worn) {
        ServerLevel level = player.level();
        // The cow is hit with Float.MAX_VALUE damage, so one hit kills it.
        LivingEntity cow = (LivingEntity) EntityType.COW.create(level);
        cow.setItemSlot(EquipmentSlot.HEAD, worn);
        cow.setPos(player.getX(), player.getY(), player.getZ());
        level.addFreshEntity(cow);
        // Snapshot of the entities present before the kill, so only item entities spawned by this
        // death are collected.
        List<Entity> before = new ArrayList<>();
        level.getAllEntities().forEach(before::add);
        // A player-attack source credits the kill to the player, whose switch decides whether food
        // is cooked.
        cow.hurtServer(level, level.damageSources().playerAttack(player), Float.MAX_VALUE);
        List<String> drops = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ItemEntity drop && !before.contains(e)) {
                drops.add(describe(drop.getItem()));
                // Collected drops are removed so no stray items stay in the shared level.
                drop.discard();
            }
        }
        return drops;
    }

    /** Disconnects this helper's players (names starting with T3), so other classes see no extra players. */
    @AfterAll
    static void leave() {
        MinecraftServer server = TestServer.server();
        // The matches are collected with toList first, so disconnecting does not change the player
        // list while it is being streamed.
        server.getPlayerList().getPlayers().stream().filter(p -> p.getGameProfile().name().startsWith("T3")).toList()
                .forEach(server::disconnect);
    }

    static void says(List<String> lines, String text) {
        // Matches the end of any reply line, so text before the expected message does not matter.
        assertTrue(lines.stream().anyMatch(line -> line.endsWith(text)), "wanted '" + text + "' in " + lines);
    }

    private static String describe(ItemStack stack) {
        // Two beef give "beef x2", and an iron ingot gives "iron_ingot x1".
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath() + " x" + stack.getCount();
    }

    @Test
    void autosmeltSmeltsOresAndCooksMobFood() {
        // Level 4 is enough to run the self forms; the next test's level-0 player is switched from
        // the console instead.
        ServerPlayer anna = TestServer.player("T3Anna", 4);
        says(TestServer.run(anna, "/autosmelt attiva"), "[Sir Mod] Autosmelt attivo.");
        says(TestServer.run(anna, "/autosmelt stato"), "[Sir Mod] Autosmelt per T3Anna: attivo.");
        // One raw iron becomes one ingot, so the count is kept through smelting.
        assertEquals(List.of("iron_ingot x1"), breakAs(anna, Blocks.IRON_ORE));
        assertEquals(List.of("cooked_beef x2"), killCow(anna, ItemStack.EMPTY));

        says(TestServer.run(anna, "/autosmelt disattiva"), "[Sir Mod] Autosmelt disattivato.");
        assertEquals(List.of("raw_iron x1"), breakAs(anna, Blocks.IRON_ORE));
        assertEquals(List.of("beef x2"), killCow(anna, ItemStack.EMPTY));
    }

    @Test
    void autosmeltLeavesNonOresAndNonFoodAlone() {
        ServerPlayer bruno = TestServer.player("T3Bruno", 0);
        // The console form with a player name needs no permission from the target.
        TestServer.console("autosmelt attiva T3Bruno");
        try {
            // Each of these has a furnace recipe, yet only ores (deepslate and debris included) are smelted.
            assertEquals(List.of("sand x1"), breakAs(bruno, Blocks.SAND));
            assertEquals(List.of("cobblestone x1"), breakAs(bruno, Blocks.COBBLESTONE));
            assertEquals(List.of("oak_log x1"), breakAs(bruno, Blocks.OAK_LOG));
            assertEquals(List.of("iron_ingot x1"), breakAs(bruno, Blocks.DEEPSLATE_IRON_ORE));
            assertEquals(List.of("netherite_scrap x1"), breakAs(bruno, Blocks.ANCIENT_DEBRIS));
            // From a mob only food is cooked: sand it wore drops as sand.
            assertEquals(List.of("cooked_beef x2", "sand x1"), killCow(bruno, new ItemStack(Items.SAND)));
        } finally {
            TestServer.console("autosmelt disattiva T3Bruno");
        }
    }

    @Test
    void unbreakableStopsWearForThatPlayerOnly() {
        ServerPlayer carla = TestServer.player("T3Carla", 4);
        ServerPlayer dario = TestServer.player("T3Dario", 0);
        says(TestServer.run(carla, "/indistruttibile attiva"), "[Sir Mod] Indistruttibile attivo.");
        says(TestServer.run(carla, "/indistruttibile stato"), "[Sir Mod] Indistruttibile per T3Carla: attivo.");
        for (String name : List.of("T3Carla", "T3Dario")) {
            // Each player gets a fresh iron pickaxe, so damage starts at 0.
            TestServer.line(name + " equip mainhand iron_pickaxe");
            mine(name);
        }
        // One stone block costs one point of durability, as the other player's tool shows.
        assertEquals(0, carla.getMainHandItem().getDamageValue(), "tool of the unbreakable player");
        assertEquals(1, dario.getMainHandItem().getDamageValue(), "tool of another player");

        says(TestServer.run(carla, "/indistruttibile disattiva"), "[Sir Mod] Indistruttibile disattivato.");
        mine("T3Carla");
        // The same pickaxe, still at 0, takes its first point once the switch is off.
        assertEquals(1, carla.getMainHandItem().getDamageValue(), "worn again once off");
    }

    /** Mines a stone block with the tool in the main hand, through the console's `break`. */
    private static void mine(String name) {
        TestServer.line("setblock 300 64 300 stone");
        TestServer.line(name + " break 300 64 300");
    }
}
