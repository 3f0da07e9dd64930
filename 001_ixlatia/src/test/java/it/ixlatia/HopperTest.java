package it.ixlatia;

import static it.ixlatia.AutosmeltUnbreakableTest.says;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import it.ixlatia.store.SirConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

/** Jobs 8 (hopper speed) and 9 (filter hopper): hoppers ticked by the level, tuned by HopperSpeedMixin. */
class HopperTest {

    private final List<BlockPos> placed = new ArrayList<>();
    private int column = 400;

    /** Blocks from the bottom up in a fresh column; returns their block entities. */
    private Container[] build(Block... blocks) {
        ServerLevel level = TestServer.server().overworld();
        Container[] containers = new Container[blocks.length];
        column += 2;
        for (int i = 0; i < blocks.length; i++) {
            BlockPos pos = new BlockPos(column, 64 + i, 400);
            level.setBlockAndUpdate(pos, blocks[i].defaultBlockState());
            placed.add(pos);
            containers[i] = (Container) level.getBlockEntity(pos);
        }
        return containers;
    }

    private static void fill(Container container, Item item, int count) {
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

    /** Distinct counts of items reaching the bottom chest in every `window` ticks, sliding over `ticks`. */
    private List<Integer> moved(int warmUp, int ticks, int window) {
        Container[] c = build(Blocks.CHEST, Blocks.HOPPER, Blocks.CHEST);
        fill(c[2], Items.COBBLESTONE, 27 * 64);
        TestServer.ticks(warmUp);
        int[] total = new int[ticks + 1];
        for (int i = 0; i <= ticks; i++) {
            total[i] = count(c[0], Items.COBBLESTONE);
            TestServer.ticks(1);
        }
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i + window <= ticks; i++) {
            if (!seen.contains(total[i + window] - total[i])) seen.add(total[i + window] - total[i]);
        }
        return seen;
    }

    private static ItemStack filterItem(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Items.HOPPER)) return stack;
        }
        throw new AssertionError("no filter hopper in the inventory");
    }

    /** Placed from that item, as the game does. */
    private static HopperBlockEntity place(Container hopper, ItemStack item) {
        ((HopperBlockEntity) hopper).applyComponentsFromItemStack(item);
        return (HopperBlockEntity) hopper;
    }

    @AfterAll
    static void leave() {
        AutosmeltUnbreakableTest.leave();
    }

    @AfterEach
    void restore() {
        placed.forEach(pos -> TestServer.server().overworld().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
        SirConfig.get().hopperItemsPerSecond = 0;
        SirConfig.get().filterHopperItemWorth = 41;
        SirConfig.save();
    }

    @Test
    void hoppersMoveTheSetRateEverySecond() {
        ServerPlayer op = TestServer.player("T3Fabio", 4);
        says(TestServer.run(op, "/velocitahopper 3"), "Hopper impostati a 3 oggetti al secondo.");
        says(TestServer.run(op, "/velocitahopper"), "Velocita' hopper: 3 oggetti al secondo esatti (sequenza 6-7 tick).");
        // Ten seconds take the hopper's cycle counter past its wrap; every 20 ticks move 3 items.
        assertEquals(List.of(3), moved(40, 200, 20));
        says(TestServer.run(op, "/velocitahopper vanilla"), "Hopper riportati alla velocita' vanilla.");
        assertEquals(0, SirConfig.get().hopperItemsPerSecond);
    }

    @Test
    void fastRatesSumExactlyAndVanillaIsUntouched() {
        SirConfig.get().hopperItemsPerSecond = 30;
        // Kept within the first stack of the chest above (see the report on stack boundaries).
        assertEquals(List.of(30), moved(4, 22, 20), "30/s moves 1 and 2 items in turn");
        SirConfig.get().hopperItemsPerSecond = 7;
        assertEquals(List.of(7), moved(40, 200, 20), "7/s spreads 20 ticks over 7 cycles");
        SirConfig.get().hopperItemsPerSecond = 0;
        assertEquals(List.of(5), moved(40, 200, 40), "vanilla: one item every 8 ticks");
    }

    @Test
    void filterHopperPassesOnlyItsTemplate() {
        ServerPlayer elena = TestServer.player("T3Elena", 4);
        elena.getInventory().clearContent();
        says(TestServer.run(elena, "/filtrohopper 2"), "Ricevuti 2 hopper filtro.");
        says(TestServer.run(elena, "/filtrohopper dai T3Elena 1"), "Consegnati a T3Elena 1 hopper filtro.");
        says(TestServer.run(elena, "/filtrohopper info"), "Uso hopper filtro:");
        ItemStack item = filterItem(elena);
        assertEquals(3, item.getCount());
        assertEquals("Hopper filtro", item.getHoverName().getString());

        Container[] c = build(Blocks.CHEST, Blocks.HOPPER, Blocks.CHEST);
        HopperBlockEntity filter = place(c[1], item);
        filter.setItem(0, new ItemStack(Items.COBBLESTONE));
        c[2].setItem(0, new ItemStack(Items.DIRT, 5));
        c[2].setItem(1, new ItemStack(Items.COBBLESTONE, 6));
        TestServer.ticks(200);
        assertEquals(6, count(c[0], Items.COBBLESTONE), "matching items pass");
        assertEquals(5, count(c[2], Items.DIRT), "other items stay above");
        assertEquals(1, count(filter, Items.COBBLESTONE), "the template stays");
        // A plain hopper holding 41 cobblestone in one slot: 1 + floor(14 * 41/64 / 5) = 2.
        assertEquals(2, AbstractContainerMenu.getRedstoneSignalFromBlockEntity(filter));
        says(TestServer.run(elena, "/filtrohopper valore 64"), "Ogni modello del filtro vale 64 oggetti per il comparatore.");
        assertEquals(3, AbstractContainerMenu.getRedstoneSignalFromBlockEntity(filter));
    }

    @Test
    void filterRulesEmptyRenamedTemplateAndSurplus() {
        ServerPlayer elena = TestServer.player("T3Elena", 4);
        TestServer.run(elena, "/filtrohopper 3");
        ItemStack item = filterItem(elena);
        ItemStack renamed = new ItemStack(Items.HOPPER);
        renamed.set(DataComponents.CUSTOM_NAME, Component.literal("Altro"));

        Container[] empty = build(Blocks.HOPPER, Blocks.CHEST);
        place(empty[0], item);
        empty[1].setItem(0, new ItemStack(Items.DIRT, 3));
        Container[] normal = build(Blocks.HOPPER, Blocks.CHEST);
        place(normal[0], renamed);
        normal[1].setItem(0, new ItemStack(Items.DIRT, 3));
        // A filter holding only its template, over a plain hopper that pulls and receives from it.
        Container[] held = build(Blocks.HOPPER, Blocks.HOPPER);
        place(held[1], item).setItem(2, new ItemStack(Items.SAND));
        TestServer.ticks(40);
        assertEquals(3, count(empty[1], Items.DIRT), "an empty filter accepts nothing");
        assertEquals(3, count(normal[0], Items.DIRT), "a renamed hopper is a normal one");
        assertEquals(1, count(held[1], Items.SAND), "the template is never given up");
        assertEquals(0, count(held[0], Items.SAND));

        // At 1000/s a transfer wants 50 items, but a filter gives only its surplus.
        SirConfig.get().hopperItemsPerSecond = 1000;
        Container[] surplus = build(Blocks.CHEST, Blocks.HOPPER);
        place(surplus[1], item).setItem(0, new ItemStack(Items.COBBLESTONE, 20));
        TestServer.ticks(5);
        assertEquals(19, count(surplus[0], Items.COBBLESTONE));
        assertEquals(1, count(surplus[1], Items.COBBLESTONE));
    }
}
