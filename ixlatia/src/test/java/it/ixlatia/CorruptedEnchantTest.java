/*
 * Tests two behaviours driven by SirConfig against a running test server: enchanting that can go
 * past vanilla levels and mix enchantments vanilla keeps apart, and an anvil that merges
 * everything at no level cost. Each test drives the server through player commands and console
 * lines on TestServer, then reads the enchantments stored on the resulting stacks. The commands
 * change the shared SirConfig, so an after-each hook turns both features off, sets max level 255
 * and chance 100, and saves. Two helpers feed the anvil tests: one builds enchanted stacks
 * directly, and one plays a whole anvil interaction and returns what ends up on the cursor.
 */
package it.ixlatia;

import static it.ixlatia.AutosmeltUnbreakableTest.says;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import it.ixlatia.store.SirConfig;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Jobs 11 (corrupted enchants, EnchantmentHelperMixin) and 12 (corrupted anvil, AnvilMenuMixin). */
class CorruptedEnchantTest {

    /**
     * Holders are looked up once because ItemEnchantments.getLevel is queried by holder inside the
     * enchanting loops.
     */
    private static final Holder<Enchantment> SILK = Enchantments.holder(Enchantments.SILK_TOUCH);
    private static final Holder<Enchantment> FORTUNE = Enchantments.holder(Enchantments.FORTUNE);
    private static final Holder<Enchantment> EFFICIENCY = Enchantments.holder(Enchantments.EFFICIENCY);

    @AfterAll
    static void leave() {
        // Ends the class with the same class-level teardown that AutosmeltUnbreakableTest uses.
        AutosmeltUnbreakableTest.leave();
    }

    @AfterEach
    void restore() {
        // Each setting the tests can change is put back, so no test inherits a cap, a chance or an
        // enabled feature from one that ran before it.
        SirConfig config = SirConfig.get();
        config.corruptedEnchantsEnabled = false;
        config.corruptedEnchantsMaxLevel = 255;
        config.corruptedEnchantsChance = 100;
        config.corruptedAnvilEnabled = false;
        SirConfig.save();
    }

    /** Enchants the item in the player's main hand for that level cost, through the console's `enchant`. */
    private static ItemStack enchant(ServerPlayer player, String item, int levels) {
        // The console addresses players by profile name, and the item is equipped first so that
        // enchant acts on it.
        String name = player.getGameProfile().name();
        TestServer.line(name + " equip mainhand " + item);
        TestServer.line(name + " enchant " + levels);
        // Reads the main hand after the console has acted, so a book handed in comes back as
        // whatever the enchant left there, for example an enchanted book.
        return player.getMainHandItem();
    }

    /** Enchants 300 pickaxes for 30 levels; returns how many had silk touch with fortune and the top level seen. */
    private static int[] enchantPickaxes(ServerPlayer player) {
        // both counts pickaxes that came out with silk touch and fortune together; top is the
        // highest single level seen on any of the 300.
        int both = 0;
        int top = 0;
        for (int i = 0; i < 300; i++) {
            // getEnchantmentsForCrafting reads the enchantments stored on the stack that enchant
            // returns.
            ItemEnchantments result = EnchantmentHelper.getEnchantmentsForCrafting(enchant(player, "diamond_pickaxe", 30));
            if (result.getLevel(SILK) > 0 && result.getLevel(FORTUNE) > 0) both++;
            // For example, a roll of efficiency 10 with fortune 3 raises top to 10 unless it is
            // already there.
            for (Holder<Enchantment> e : result.keySet()) top = Math.max(top, result.getLevel(e));
        }
        return new int[] {both, top};
    }

    @Test
    void corruptedEnchantingGoesPastVanillaUpToTheMax() {
        ServerPlayer op = TestServer.player("T3Ivo", 4);
        says(TestServer.run(op, "/enchantcorrotti attiva"), "Incantesimi corrotti attivati (livelli 1-255).");
        says(TestServer.run(op, "/enchantcorrotti livellomax 10"), "Livello massimo degli incantesimi corrotti: 10.");
        says(TestServer.run(op, "/enchantcorrotti stato"), "Incantesimi corrotti: attivi | livello massimo 10 | probabilita' 100%.");
        // Over 300 rolls at 30 levels with a cap of 10, the top level must be exactly 10: a cap
        // applied too low or a level that leaks past it both fail.
        int[] corrupted = enchantPickaxes(op);
        assertEquals(10, corrupted[1], "levels reach the max (10) and never pass it");
        assertTrue(corrupted[0] > 0, "silk touch and fortune together");

        says(TestServer.run(op, "/enchantcorrotti disattiva"), "Incantesimi corrotti disattivati.");
        // The same 300 rolls after disattiva must look vanilla: silk touch and fortune never
        // together, and nothing above 5, which is efficiency's vanilla maximum and the highest on
        // a pickaxe.
        int[] vanilla = enchantPickaxes(op);
        assertEquals(0, vanilla[0], "vanilla never mixes silk touch and fortune");
        assertTrue(vanilla[1] <= 5, "vanilla levels stay within each maximum");
    }

    @Test
    void zeroChanceGivesEachEnchantmentItsVanillaMaximum() {
        ServerPlayer op = TestServer.player("T3Ivo", 4);
        TestServer.run(op, "/enchantcorrotti attiva");
        // Corruption stays on with a 0% boost chance. Even a power-1 enchant must then put every
        // enchantment at exactly its own vanilla maximum.
        says(TestServer.run(op, "/enchantcorrotti probabilita 0"), "Probabilita' di potenziamento: 0%.");
        for (int i = 0; i < 50; i++) {
            // Books can take any enchantment, so each roll checks the rule across many kinds.
            ItemStack book = enchant(op, "book", 1);
            ItemEnchantments result = EnchantmentHelper.getEnchantmentsForCrafting(book);
            assertTrue(book.is(Items.ENCHANTED_BOOK) && !result.isEmpty());
            for (Holder<Enchantment> e : result.keySet()) {
                // For example, a sharpness roll must read 5 and a fortune roll 3.
                assertEquals(e.value().getMaxLevel(), result.getLevel(e), "at power 1 " + e);
            }
        }
    }

    /**
     * The levels come in alternating key and level pairs, for example (EFFICIENCY, 5, FORTUNE, 3),
     * so the casts below need the unchecked suppression. An odd count reads past the end of the
     * array, and a wrong type throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static ItemStack enchanted(Item item, Object... levels) {
        // The mutable set starts empty and is frozen with toImmutable before it is stored on the
        // stack.
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (int i = 0; i < levels.length; i += 2) {
            enchantments.set(Enchantments.holder((ResourceKey<Enchantment>) levels[i]), (Integer) levels[i + 1]);
        }
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.setEnchantments(stack, enchantments.toImmutable());
        return stack;
    }

    /** Opens an anvil, puts both items in it, types the name when one is given, then clicks the result, all through the console; returns what the cursor holds. */
    private static ItemStack anvil(ServerPlayer player, ItemStack left, ItemStack right, String rename) {
        // With the player at level 0, any anvil result that costs levels cannot be taken. The
        // tests use this to tell a free merge from a vanilla one.
        player.experienceLevel = 0;
        player.getInventory().clearContent();
        player.getInventory().setItem(0, left);
        player.getInventory().setItem(1, right);
        // Fixed spot for the anvil; using the block is what opens its menu for the player.
        TestServer.line("setblock 500 64 500 anvil");
        String name = player.getGameProfile().name();
        TestServer.line(name + " use 500 64 500");
        AbstractContainerMenu menu = player.containerMenu;
        // Stops here if the block did not open an anvil, because the slot numbers below only hold
        // for an anvil menu.
        assertInstanceOf(AnvilMenu.class, menu);
        // Hotbar slots 0 and 1 are menu slots 30 and 31.
        for (int slot : new int[] {30, 0, 31, 1}) TestServer.line(name + " click " + slot);
        // The name is typed after both inputs are in place, so it applies to the result the anvil
        // has already worked out.
        if (rename != null) TestServer.line(name + " rename " + rename);
        // Slot 2 is the anvil output. Clicking it moves the result to the cursor only if the
        // player may take it; otherwise the cursor stays empty.
        TestServer.line(name + " click 2");
        ItemStack carried = menu.getCarried();
        // The cursor is emptied before closing, because closing a menu gives a carried item back
        // to the player.
        menu.setCarried(ItemStack.EMPTY);
        player.closeContainer();
        return carried;
    }

    /**
     * Maps each enchantment name, without its namespace, to its level; the TreeMap keeps failure
     * messages in alphabetical order.
     */
    private static Map<String, Integer> levels(ItemStack stack) {
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        Map<String, Integer> map = new TreeMap<>();
        for (Holder<Enchantment> e : enchantments.keySet()) {
            map.put(e.getRegisteredName().substring("minecraft:".length()), enchantments.getLevel(e));
        }
        return map;
    }

    @Test
    void corruptedAnvilMergesEverythingForFree() {
        ServerPlayer op = TestServer.player("T3Ivo", 4);
        says(TestServer.run(op, "/anvilcorrotte attiva"), "Incudini corrotte attivate: tutti gli incantesimi insieme, costo zero.");
        says(TestServer.run(op, "/anvilcorrotte stato"), "Incudini corrotte: attive.");
        // Damaged by 300 so the merge can be checked for repairing it too.
        ItemStack pickaxe = enchanted(Items.DIAMOND_PICKAXE, Enchantments.EFFICIENCY, 5, Enchantments.UNBREAKING, 2);
        pickaxe.setDamageValue(300);
        // Efficiency matches the pickaxe's level. Fortune and silk touch exclude each other in
        // vanilla, and sharpness does not go on a pickaxe, so only a merge that keeps everything
        // keeps them all.
        ItemStack book = enchanted(Items.ENCHANTED_BOOK, Enchantments.EFFICIENCY, 5, Enchantments.FORTUNE, 3,
                Enchantments.SILK_TOUCH, 1, Enchantments.SHARPNESS, 4);
        ItemStack result = anvil(op, pickaxe.copy(), book.copy(), "Piccona");
        // Efficiency 5 plus 5 gives 6, as two equal levels combine one level higher; every other
        // enchantment carries over at its own level.
        assertEquals(Map.of("efficiency", 6, "fortune", 3, "sharpness", 4, "silk_touch", 1, "unbreaking", 2), levels(result),
                "taken at level 0 with every enchantment");
        assertEquals(0, result.getDamageValue(), "repaired");
        assertEquals("Piccona", result.getHoverName().getString(), "the merge carries the typed name");
        // Still level 0 after taking the result, so the merge cost nothing.
        assertEquals(0, op.experienceLevel);
        // With an empty right slot, only the typed name changes and the enchantments stay as they
        // were.
        ItemStack renamed = anvil(op, pickaxe.copy(), ItemStack.EMPTY, "Piccona");
        assertEquals("Piccona", renamed.getHoverName().getString(), "a lone item is renamed for free");
        assertEquals(Map.of("efficiency", 5, "unbreaking", 2), levels(renamed));

        says(TestServer.run(op, "/anvilcorrotte disattiva"), "Incudini corrotte disattivate.");
        // With no name and the feature off, the vanilla cost exceeds level 0, so nothing can be
        // taken and the cursor comes back empty.
        assertTrue(anvil(op, pickaxe.copy(), book.copy(), null).isEmpty(), "a vanilla merge costs levels the player lacks");
    }

    @Test
    void corruptedAnvilLevelsStopAtTheEnchantMax() {
        ServerPlayer op = TestServer.player("T3Ivo", 4);
        TestServer.run(op, "/anvilcorrotte attiva");
        TestServer.run(op, "/enchantcorrotti livellomax 5");
        // The cap is set through /enchantcorrotti while corrupted enchanting is never turned on.
        // Efficiency 5 plus 5 would give 6, and fortune arrives at 9; both must stop at 5.
        ItemStack merged = anvil(op, enchanted(Items.DIAMOND_PICKAXE, Enchantments.EFFICIENCY, 5),
                enchanted(Items.DIAMOND_PICKAXE, Enchantments.EFFICIENCY, 5, Enchantments.FORTUNE, 9), null);
        assertEquals(Map.of("efficiency", 5, "fortune", 5), levels(merged));
        assertFalse(SirConfig.get().corruptedEnchantsEnabled, "the cap applies with corrupted enchanting off");
    }
}
