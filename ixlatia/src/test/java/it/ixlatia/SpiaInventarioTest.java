/*
 * Tests the inventory spy window in four cases: an online target whose inventory changes as soon
 * as the viewer clicks; an offline target whose saved file changes when the window closes; a
 * viewer without the modifica node, whose clicks take nothing; and the list and head browser that
 * lead to a target. Hotbar slots appear from box 27 onward, so the assertions use offsets from
 * HOTBAR_0. The viewer and the target both click through the same left-click helper.
 */
package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import it.ixlatia.spy.SpyBrowserMenu;
import it.ixlatia.spy.SpyContainer;
import it.ixlatia.spy.SpyMenu;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Job 15: /spiainventario opens a player's inventory, online or offline, editable only with .modifica. */
class SpiaInventarioTest {

    /** Window box 27 shows the target's hotbar slot 0, box 28 hotbar slot 1, and so on. */
    private static final int HOTBAR_0 = 27;

    @Test
    void editsReachAnOnlinePlayerAtOnce() {
        ServerPlayer viewer = TestServer.player("T4Viewer", 3);
        ServerPlayer target = TestServer.player("T4Live", 0);
        target.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 7));

        TestServer.run(viewer, "/spiainventario T4Live");
        assertInstanceOf(SpyMenu.class, viewer.containerMenu);
        assertTrue(viewer.menuView.items.get(HOTBAR_0).is(Items.IRON_INGOT), "the window shows the live hotbar");

        // The first click moves the 7 ingots to the viewer's cursor and empties the target's slot
        // 0 at once. The second drops them into box 28, which is hotbar slot 1.
        click(viewer, HOTBAR_0);
        assertTrue(target.getInventory().getItem(0).isEmpty(), "the pick-up left the target's slot at once");
        click(viewer, HOTBAR_0 + 1);
        assertEquals(7, target.getInventory().getItem(1).getCount(), "the drop reached the target's slot 1");
        // The target picks up the ingots: the drag box shows that last action, as a copy.
        click(target, 1);
        assertTrue(viewer.containerMenu.getSlot(SpyContainer.SLOT_DRAG).getItem().is(Items.IRON_INGOT));
        // After this click the viewer's cursor stays empty and the target still carries 7. The
        // drag box only mirrors the target's cursor.
        click(viewer, SpyContainer.SLOT_DRAG);
        assertTrue(viewer.containerMenu.getCarried().isEmpty(), "nothing is taken from the drag box");
        assertEquals(7, target.containerMenu.getCarried().getCount(), "the target's cursor is left alone");
        viewer.closeContainer();
    }

    @Test
    void editsReachAnOfflinePlayersFileWhenClosed() {
        ServerPlayer viewer = TestServer.player("T4Viewer", 3);
        ServerPlayer away = TestServer.player("T4Away", 0);
        away.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
        // Disconnecting saves the diamonds to the player's file, which the window then reads.
        TestServer.server().disconnect(away);

        TestServer.run(viewer, "/spiainventario T4Away");
        assertInstanceOf(SpyMenu.class, viewer.containerMenu);
        assertTrue(viewer.menuView.items.get(HOTBAR_0).is(Items.DIAMOND), "the window shows the saved hotbar");
        // The player comes and goes meanwhile: what the server saved then stays in the file.
        ServerPlayer visit = TestServer.player("T4Away", 0);
        visit.getEnderChestInventory().setItem(0, new ItemStack(Items.EMERALD, 2));
        TestServer.line("leave T4Away");
        // Picks up the diamonds from slot 0 and drops them into box 29, which is hotbar slot 2.
        // These edits reach the file only when the window closes.
        click(viewer, HOTBAR_0);
        click(viewer, HOTBAR_0 + 2);
        // The viewer leaves with the window open: it is closed after his own save, as the host does.
        assertTrue(TestServer.has(TestServer.line("leave T4Viewer"), "salvato l'inventario offline di T4Away"),
                "the .dat was written on close");

        // Rejoining loads the file written on close: slot 0 is empty and 5 diamonds sit in slot 2.
        // The ender chest saved while the window was open also survives the write.
        ServerPlayer back = TestServer.player("T4Away", 0);
        assertTrue(back.getInventory().getItem(0).isEmpty(), "slot 0 emptied in the file");
        assertEquals(5, back.getInventory().getItem(2).getCount(), "the diamonds moved to slot 2 in the file");
        assertEquals(2, back.getEnderChestInventory().getItem(0).getCount(), "the ender chest saved meanwhile is kept");
        TestServer.server().disconnect(back);
    }

    @Test
    void withoutModificaTheWindowIsReadOnly() {
        ServerPlayer peek = TestServer.player("T4Peek", 2);
        ServerPlayer target = TestServer.player("T4Still", 0);
        target.getInventory().setItem(0, new ItemStack(Items.EMERALD, 3));

        List<String> lines = TestServer.run(peek, "/spiainventario T4Still");
        // The reply names the ixlatia.spiainventario.modifica node, the one that editing would
        // need.
        assertTrue(lines.stream().anyMatch(l -> l.contains("ixlatia.spiainventario.modifica")), lines.toString());
        click(peek, HOTBAR_0);
        // Both the target's count and the peeker's cursor are checked, so a click that moved or
        // copied items would fail.
        assertEquals(3, target.getInventory().getItem(0).getCount(), "a read-only click takes nothing");
        assertTrue(peek.containerMenu.getCarried().isEmpty());
        peek.closeContainer();
    }

    @Test
    void browserOfHeadsAndElencoListKnownPlayers() {
        ServerPlayer viewer = TestServer.player("T4Viewer", 3);
        TestServer.player("T4Live", 0);

        // The filter "t4li" is lower case yet matches T4Live, while T4Viewer is left out.
        List<String> listed = TestServer.run(viewer, "/spiainventario elenco t4li");
        assertTrue(listed.stream().anyMatch(l -> l.contains("T4Live collegato")), listed.toString());
        assertTrue(listed.stream().noneMatch(l -> l.contains("T4Viewer collegato")), "the filter leaves others out: " + listed);
        List<String> unknown = TestServer.run(viewer, "/spiainventario T4Nobody");
        assertTrue(unknown.stream().anyMatch(l -> l.contains("Nessun giocatore chiamato")), unknown.toString());

        TestServer.run(viewer, "/spiainventario");
        assertInstanceOf(SpyBrowserMenu.class, viewer.containerMenu);
        List<ItemStack> shown = viewer.menuView.items;
        int head = -1;
        // Only the first 45 boxes are scanned, and the last head named T4Live is the one kept.
        for (int i = 0; i < 45; i++) {
            if (shown.get(i).is(Items.PLAYER_HEAD) && shown.get(i).getHoverName().getString().equals("T4Live")) head = i;
        }
        assertTrue(head >= 0, "a head for T4Live");
        click(viewer, head);
        TestServer.ticks(1);
        assertInstanceOf(SpyMenu.class, viewer.containerMenu, "a click on the head opens that inventory");
        viewer.closeContainer();
    }

    /** A left click on a window box, as the stand-in's `click` console action does. */
    private static void click(ServerPlayer player, int slot) {
        // Left click (button 0) as a PICKUP on whatever menu the player has open. broadcastChanges
        // then sends the new contents out.
        AbstractContainerMenu menu = player.containerMenu;
        menu.clicked(slot, 0, ContainerInput.PICKUP, player);
        menu.broadcastChanges();
    }
}
