package it.ixlatia;

import static it.ixlatia.AutosmeltUnbreakableTest.says;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import it.ixlatia.store.SirConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Jobs 8 (hopper speed) and 9 (filter hopper): hoppers built through the console, ticked by the level, tuned by HopperSpeedMixin. */
class HopperTest {

    private final List<BlockPos> placed = new ArrayList<>();
    private int column = 400;

    /**
     * Blocks from the bottom up in a fresh column, each set by the console's `setblock`, or placed
     * from a player's main hand when given as "<name> place"; returns their block entities.
     */
    private Container[] build(String... blocks) {
        Container[] containers = new Container[blocks.length];
        // Columns 2 blocks apart never touch, so a hopper cannot reach a container built for
        // another test.
        column += 2;
        for (int i = 0; i < blocks.length; i++) {
            String at = column + " " + (64 + i) + " 400";
            // A "<name> place" line is sent as it is, with the position added to the end.
            TestServer.line(blocks[i].endsWith(" place") ? blocks[i] + " " + at : "setblock " + at + " " + blocks[i]);
            placed.add(new BlockPos(column, 64 + i, 400));
            // Every block built here must have a container block entity, or the cast fails.
            containers[i] = (Container) TestServer.server().overworld().getBlockEntity(placed.get(placed.size() - 1));
        }
        return containers;
    }

    private static void fill(Container container, Item item, int count) {
        // Fills 64 items per slot from slot 0 up; 27 × 64 fills all 27 slots of a chest.
        for (int slot = 0; count > 0; slot++, count -= 64) {
            container.setItem(slot, new ItemStack(item, Math.min(64, count)));
        }
    }

    private static int count(Container container, Item item) {
        int total = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).is(item)) total += container.getItem(slot).getCount();
        }
        return total;
    }

    /** What the console's `comparator` line reads from the container. */
    private static String comparator(Container container) {
        BlockPos pos = ((BlockEntity) container).getBlockPos();
        String line = TestServer.line("comparator " + pos.getX() + " " + pos.getY() + " " + pos.getZ()).get(0);
        // 6 is the length of "reads ".
        return line.substring(line.lastIndexOf("reads ") + 6);
    }

    /** Distinct counts of items reaching the bottom chest in every `window` ticks, sliding over `ticks`. */
    private List<Integer> moved(int warmUp, int ticks, int window) {
        // From the bottom up: the receiving chest c[0], the hopper, and a full chest c[2] that
        // does not run dry within the test.
        Container[] c = build("chest", "hopper", "chest");
        fill(c[2], Items.COBBLESTONE, 27 * 64);
        TestServer.ticks(warmUp);
        // ticks + 1 samples give exactly ticks one-tick steps.
        int[] total = new int[ticks + 1];
        for (int i = 0; i <= ticks; i++) {
            total[i] = count(c[0], Items.COBBLESTONE);
            TestServer.ticks(1);
        }
        List<Integer> seen = new ArrayList<>();
        // Each window is the difference of two samples `window` ticks apart. A single value in the
        // result means every window moved the same amount, e.g. [3] at 3 items a second over 20
        // ticks.
        for (int i = 0; i + window <= ticks; i++) {
            if (!seen.contains(total[i + window] - total[i])) seen.add(total[i + window] - total[i]);
        }
        return seen;
    }

    /** The player with only the filter hoppers of /filtrohopper, in the main hand. */
    private static ServerPlayer filterHolder(int count) {
        ServerPlayer elena = TestServer.player("T3Elena", 4);
        // With the inventory cleared, the filter hoppers given below end up in the main hand.
        elena.getInventory().clearContent();
        TestServer.run(elena, "/filtrohopper " + count);
        return elena;
    }

    @AfterAll
    static void leave() {
        AutosmeltUnbreakableTest.leave();
    }

    @AfterEach
    void restore() {
        placed.forEach(pos -> TestServer.server().overworld().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
        // 0 is the vanilla speed, and 41 is the worth the comparator checks in
        // filterHopperPassesOnlyItsTemplate expect. The save keeps the stored config in step.
        SirConfig.get().hopperItemsPerSecond = 0;
        SirConfig.get().filterHopperItemWorth = 41;
        SirConfig.save();
    }

    @Test
    void hoppersMoveTheSetRateEverySecond() {
        ServerPlayer op = TestServer.player("T3Fabio", 4);
        says(TestServer.run(op, "/velocitahopper 3"), "Hopper impostati a 3 oggetti al secondo.");
        // 20 ticks / 3 items ≈ 6.67, so the pauses alternate between 6 and 7 ticks.
        says(TestServer.run(op, "/velocitahopper"), "Velocita' hopper: 3 oggetti al secondo esatti (sequenza 6-7 tick).");
        // Ten seconds take the hopper's cycle counter past its wrap; every 20 ticks move 3 items.
        assertEquals(List.of(3), moved(40, 200, 20));
        // Kept within the first stack of the chest above: a pull that empties a slot takes less.
        TestServer.run(op, "/velocitahopper 30");
        assertEquals(List.of(30), moved(4, 22, 20), "30/s moves 1 and 2 items in turn");
        says(TestServer.run(op, "/velocitahopper vanilla"), "Hopper riportati alla velocita' vanilla.");
        assertEquals(0, SirConfig.get().hopperItemsPerSecond);
    }

    @Test
    void aTransferThatPartlyFitsKeepsEveryItem() {
        // At 1000/s a transfer moves 50 items, but each receiver has room for 10 of them.
        SirConfig.get().hopperItemsPerSecond = 1000;
        Container[] push = build("chest", "hopper");
        fill(push[0], Items.DIRT, 26 * 64);
        // 26 slots hold dirt and the last holds 54 cobblestone, so the chest has room for exactly
        // 10 more: 64 − 54.
        push[0].setItem(26, new ItemStack(Items.COBBLESTONE, 54));
        // The hopper offers 64 but can push only 10, so it keeps 54.
        push[1].setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        Container[] pull = build("hopper", "chest");
        fill(pull[0], Items.DIRT, 4 * 64);
        // The hopper's 5th slot has room for 10; the chest above offers 64 and keeps 54.
        pull[0].setItem(4, new ItemStack(Items.COBBLESTONE, 54));
        pull[1].setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        TestServer.ticks(20);
        assertEquals(64, count(push[0], Items.COBBLESTONE), "the push filled the chest");
        assertEquals(54, count(push[1], Items.COBBLESTONE), "the hopper kept what did not fit");
        assertEquals(64, count(pull[0], Items.COBBLESTONE), "the pull filled the hopper");
        assertEquals(54, count(pull[1], Items.COBBLESTONE), "the chest kept what did not fit");
    }

    @Test
    void filterHopperPassesOnlyItsTemplate() {
        ServerPlayer elena = filterHolder(2);
        says(TestServer.run(elena, "/filtrohopper dai T3Elena 1"), "Consegnati a T3Elena 1 hopper filtro.");
        says(TestServer.run(elena, "/filtrohopper info"), "Uso hopper filtro:");
        // 2 from filterHolder plus the 1 just given.
        assertEquals(3, elena.getMainHandItem().getCount());
        assertEquals("Hopper filtro", elena.getMainHandItem().getHoverName().getString());

        Container[] c = build("chest", "T3Elena place", "chest");
        Container filter = c[1];
        assertEquals(2, elena.getMainHandItem().getCount(), "placing uses one item");
        assertEquals("0", comparator(filter), "an empty filter reads nothing");
        // A single cobblestone in slot 0 is the filter's template.
        filter.setItem(0, new ItemStack(Items.COBBLESTONE));
        c[2].setItem(0, new ItemStack(Items.DIRT, 5));
        c[2].setItem(1, new ItemStack(Items.COBBLESTONE, 6));
        // At vanilla speed, 6 items at 8 ticks each take 48 ticks, well inside 200.
        TestServer.ticks(200);
        assertEquals(6, count(c[0], Items.COBBLESTONE), "matching items pass");
        assertEquals(5, count(c[2], Items.DIRT), "other items stay above");
        assertEquals(1, count(filter, Items.COBBLESTONE), "the template stays");
        // A plain hopper holding 41 cobblestone in one slot: 1 + floor(14 * 41/64 / 5) = 2.
        assertEquals("2", comparator(filter));
        // 32 items beyond the template count as themselves: 1 + floor(14 * (41 + 32)/64 / 5) = 4.
        filter.setItem(0, new ItemStack(Items.COBBLESTONE, 33));
        assertEquals("4", comparator(filter));
        says(TestServer.run(elena, "/filtrohopper valore 64"), "Ogni modello del filtro vale 64 oggetti per il comparatore.");
        // 1 + floor(14 × (64 + 32)/64 / 5) = 1 + floor(4.2) = 5.
        assertEquals("5", comparator(filter));
    }

    @Test
    void filterRulesEmptyRenamedTemplateAndSurplus() {
        ServerPlayer elena = filterHolder(3);
        // A filter with no template, under a chest holding dirt.
        Container[] empty = build("T3Elena place", "chest");
        empty[1].setItem(0, new ItemStack(Items.DIRT, 3));
        ItemStack renamed = new ItemStack(Items.HOPPER);
        renamed.set(DataComponents.CUSTOM_NAME, Component.literal("Altro"));
        ItemStack filters = elena.getMainHandItem();
        // The renamed plain hopper is placed from the main hand, then the filters go back there.
        elena.setItemSlot(EquipmentSlot.MAINHAND, renamed);
        Container[] normal = build("T3Elena place", "chest");
        elena.setItemSlot(EquipmentSlot.MAINHAND, filters);
        normal[1].setItem(0, new ItemStack(Items.DIRT, 3));
        // A filter holding only its template, over a plain hopper that pulls and receives from it.
        Container[] held = build("hopper", "T3Elena place");
        held[1].setItem(2, new ItemStack(Items.SAND));
        TestServer.ticks(40);
        assertEquals(3, count(empty[1], Items.DIRT), "an empty filter accepts nothing");
        assertEquals(3, count(normal[0], Items.DIRT), "a renamed hopper is a normal one");
        assertEquals(1, count(held[1], Items.SAND), "the template is never given up");
        assertEquals(0, count(held[0], Items.SAND));

        // At 1000/s a transfer wants 50 items, but a filter gives only its surplus.
        SirConfig.get().hopperItemsPerSecond = 1000;
        // The filter holds 20 cobblestone: 1 is kept as the template and 19 is the surplus it may
        // give.
        Container[] surplus = build("chest", "T3Elena place");
        surplus[1].setItem(0, new ItemStack(Items.COBBLESTONE, 20));
        TestServer.ticks(5);
        assertEquals(19, count(surplus[0], Items.COBBLESTONE));
        assertEquals(1, count(surplus[1], Items.COBBLESTONE));
    }
}
