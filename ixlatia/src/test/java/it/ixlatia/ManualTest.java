/*
 * Checks that /infomod answers a level-0 player with a confirmation line and leaves a written book
 * in that player's inventory. The book's title and pages are then read through the
 * WRITTEN_BOOK_CONTENT component. The pages are flattened to plain strings once, so every later
 * check is a substring search over that one list.
 */
package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.junit.jupiter.api.Test;

/** Job 18: /infomod puts the written manual in the player's inventory. */
class ManualTest {

    @Test
    void infomodGivesTheWrittenManual() {
        ServerPlayer reader = TestServer.player("T1Reader", 0);
        List<String> reply = TestServer.run(reader, "/infomod");
        assertTrue(reply.stream().anyMatch(l -> l.contains("Ecco il manuale di Sir Mod.")), reply.toString());

        ItemStack book = ItemStack.EMPTY;
        // Scans every inventory slot, not just the main hand. If several written books are
        // present, the last one found is the one checked.
        for (int slot = 0; slot < reader.getInventory().getContainerSize(); slot++) {
            if (reader.getInventory().getItem(slot).is(Items.WRITTEN_BOOK)) {
                book = reader.getInventory().getItem(slot);
            }
        }
        assertTrue(book.is(Items.WRITTEN_BOOK), "a written book in the inventory");
        WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        assertEquals("Manuale di Sir Mod", content.title().raw());
        // Filterable::raw takes each page's unfiltered text before Component::getString flattens
        // its formatting into a plain string.
        List<String> pages = content.pages().stream().map(Filterable::raw).map(Component::getString).toList();
        assertTrue(pages.size() > 5, "the manual's pages: " + pages.size());
        assertTrue(pages.getFirst().contains("SIR MOD"), pages.getFirst());
        assertTrue(pages.stream().anyMatch(p -> p.contains("/sparisci")) && pages.stream().anyMatch(p -> p.contains("/nick")),
                "pages describe the commands");
        // The manual names the real hub command and node, not the mod's display name.
        assertTrue(pages.stream().anyMatch(p -> p.contains("/ixlatia")) && pages.stream().anyMatch(p -> p.contains("§7ixlatia.sparisci.vedi")),
                "the hub page and the vanish page name /ixlatia and ixlatia.sparisci.vedi");
        // Checked against every page, so one leftover "sirmod" anywhere in the manual fails the
        // test.
        assertTrue(pages.stream().noneMatch(p -> p.contains("sirmod")), "no page names a /sirmod command or node");
    }
}
