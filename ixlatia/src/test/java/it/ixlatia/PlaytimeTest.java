/*
 * Exercises /playtime in two ways. The first is live counting: real time passes while a player is
 * online and stops once he disconnects, and the total is read back through the periodo reply, the
 * summary and the calendar window. The second is importa, which reads a gzipped dated log written
 * into the server's logs folder and turns its join and leave lines into sessions. The import test
 * snapshots the store first, then restores it and deletes the log in finally. Helpers read the
 * last reply line, find and click window boxes, and tick by wall-clock time.
 */
package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import it.ixlatia.playtime.PlaytimeMenu;
import it.ixlatia.playtime.PlaytimeStore;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.component.DataComponents;

/** Job 17: /playtime counts the seconds a player is online, imports dated logs and shows them in chat and in its calendar. */
class PlaytimeTest {

    @Test
    void onlineSecondsAreCountedAndShown() {
        ServerPlayer admin = TestServer.player("T4Admin", 4);
        ServerPlayer clock = TestServer.player("T4Clock", 0);
        String today = LocalDate.now().toString();
        // The tracker counts real elapsed time: tick until a little over a second has passed.
        tickFor(1_100_000_000L);
        String online = row(TestServer.run(admin, "/playtime periodo T4Clock " + today));
        assertTrue(online.contains("Giorno " + today) && !online.contains(": mai"), "today has time: " + online);
        TestServer.server().disconnect(clock);

        // Read before and after another 1.1 s offline: equal rows show the counter stopped with
        // the disconnect.
        String counted = row(TestServer.run(admin, "/playtime periodo T4Clock " + today));
        tickFor(1_100_000_000L);
        assertEquals(counted, row(TestServer.run(admin, "/playtime periodo T4Clock " + today)), "no time counted while offline");

        List<String> summary = TestServer.run(admin, "/playtime T4Clock");
        assertTrue(summary.stream().anyMatch(l -> l.contains("Tempo di gioco di T4Clock")), summary.toString());
        assertTrue(summary.stream().anyMatch(l -> l.contains("Oggi: ") && !l.contains(": mai")), summary.toString());

        // The calendar window: the player's head, then this month's days, then today's hours.
        TestServer.run(admin, "/playtime");
        assertInstanceOf(PlaytimeMenu.class, admin.containerMenu);
        click(admin, find(admin, "T4Clock"));
        // Day boxes are named "» " followed by the day number, for example "» 7" on the 7th.
        click(admin, find(admin, "» " + LocalDate.now().getDayOfMonth()));
        ItemStack title = admin.menuView.items.get(4);
        assertTrue(title.getHoverName().getString().endsWith(" " + LocalDate.now().getYear()), title.getHoverName().getString());
        assertNotEquals("mai", lore(title), "today's page shows the time played");
        assertTrue(find(admin, "23:00 - 23:59") >= 0, "the day page lists its 24 hours");
        admin.closeContainer();
    }

    @Test
    void importaReadsSessionsFromDatedLogs() throws Exception {
        ServerPlayer admin = TestServer.player("T4Admin", 4);
        TestServer.server().disconnect(TestServer.player("T4Old", 0));
        PlaytimeStore.TestSnapshot saved = PlaytimeStore.snapshotForTest();
        Path log = TestServer.GAME.resolve("logs/2021-03-04-1.log.gz");
        try {
            // Keeps the saved first start and passes null for the other field, so the import runs
            // from that state and not from what earlier tests left.
            PlaytimeStore.restoreForTest(new PlaytimeStore.TestSnapshot(saved.firstStart(), null));
            try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(log))) {
                // One session: joined at 10:00:00 and left at 11:30:00, which is 90 minutes,
                // reported as "1 ora 30 minuti".
                out.write(("[10:00:00] [Server thread/INFO]: T4Old joined the game\n"
                        + "[11:30:00] [Server thread/INFO]: T4Old left the game\n").getBytes(StandardCharsets.UTF_8));
            }
            int from = admin.connection.lines.size();
            // Typed twice, the imports run one after the other: each session counts once.
            TestServer.run(admin, "/playtime importa");
            TestServer.run(admin, "/playtime importa");
            // Waits up to 10 s on each thread named IxlaTia-PlaytimeImporter, so both imports have
            // finished before their replies are read. One tick then runs before the messages are
            // collected.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("IxlaTia-PlaytimeImporter")) thread.join(10_000);
            }
            TestServer.ticks(1);
            List<String> lines = TestServer.received(admin, from);
            assertTrue(lines.stream().anyMatch(l -> l.contains("1 sessioni trovate in 1 file, per un totale di 1 ora 30 minuti")),
                    lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("Nessuna sessione trovata")), "the second import finds nothing new");

            // Hour 11 of 2021-03-04 holds the 30 minutes from 11:00 to 11:30. Hour 24 is outside
            // 0-23 and is refused below with "Periodo non valido".
            assertTrue(row(TestServer.run(admin, "/playtime periodo T4Old 2021-03-04-11")).contains("30 minuti"));
            // 2021-03-07 is a Sunday, and the expected week runs from Monday 2021-03-01 to that
            // day.
            String week = row(TestServer.run(admin, "/playtime settimana T4Old 2021-03-07"));
            assertTrue(week.contains("Settimana 2021-03-01 / 2021-03-07: 1 ora 30 minuti"), week);
            List<String> bad = TestServer.run(admin, "/playtime periodo T4Old 2021-03-04-24");
            assertTrue(bad.stream().anyMatch(l -> l.contains("Periodo non valido")), bad.toString());
        } finally {
            Files.deleteIfExists(log);
            PlaytimeStore.restoreForTest(saved);
        }
    }

    private static void tickFor(long nanos) {
        // Busy-waits on System.nanoTime, because the tracker counts wall time rather than ticks;
        // each pass runs one tick.
        long end = System.nanoTime() + nanos;
        while (System.nanoTime() < end) TestServer.ticks(1);
    }

    /** The last line received: the row of a periodo/settimana reply. */
    private static String row(List<String> lines) {
        // Requiring at least two lines means a reply made of a single error line fails here
        // instead of being taken as the row.
        assertTrue(lines.size() >= 2, lines.toString());
        return lines.get(lines.size() - 1);
    }

    private static int find(ServerPlayer player, String name) {
        List<ItemStack> shown = player.menuView.items;
        // Searches at most the first 54 boxes, the size of a six-row chest window, and returns -1
        // when no name matches.
        for (int i = 0; i < 54 && i < shown.size(); i++) {
            if (shown.get(i).getHoverName().getString().equals(name)) return i;
        }
        return -1;
    }

    private static String lore(ItemStack stack) {
        // Returns the first lore line. A stack without lore throws here, which fails the test.
        return stack.get(DataComponents.LORE).lines().get(0).getString();
    }

    private static void click(ServerPlayer player, int slot) {
        assertTrue(slot >= 0, "the box to click is shown");
        AbstractContainerMenu menu = player.containerMenu;
        // Sends a left click (button 0) as a PICKUP on the open menu. broadcastChanges then sends
        // the resulting contents to the player, so later reads see the click's effect.
        menu.clicked(slot, 0, ContainerInput.PICKUP, player);
        menu.broadcastChanges();
    }
}
