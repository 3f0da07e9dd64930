/*
 * Tests the /evento and /sorteggio commands on the test server: announcements and a countdown that
 * reach a player without staff rights, and draws that pick winners only among eligible players.
 * What a player was sent is read by noting the size of his connection's line log before an action
 * and taking the lines added after it. After each test, any running event is stopped from the
 * console, since only one event may run at a time.
 */
package it.ixlatia;

import static it.ixlatia.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** Job 13: /evento announcements, countdowns and draws, and the /sorteggio shortcut. */
class EventTest {

    @AfterEach
    void stopEvents() {
        // Clears any countdown or draw a test left running; otherwise the next test's start would
        // be refused.
        TestServer.console("evento ferma");
    }

    @Test
    void announcementAndCountdownReachEveryPlayer() {
        ServerPlayer staff = TestServer.player("T2Eva", 4);
        ServerPlayer guest = TestServer.player("T2Ugo", 0);
        assertTrue(has(TestServer.run(guest, "/evento stato"), "Comando sconosciuto o incompleto"), "a guest may not run /evento");

        // Only lines the guest receives from here on are checked, so messages from earlier tests
        // cannot satisfy the assertions.
        int from = guest.connection.lines.size();
        TestServer.run(staff, "/evento annuncia Festa in piazza");
        List<String> got = TestServer.received(guest, from);
        assertTrue(has(got, "Annuncio: Festa in piazza") && has(got, "[title] Annuncio")
                && has(got, "[subtitle] Festa in piazza"), got.toString());

        from = guest.connection.lines.size();
        // A 3-second countdown, with the server running 20 ticks a second.
        TestServer.run(staff, "/evento countdown 3 Gara");
        assertTrue(has(TestServer.received(guest, from), "Countdown avviato: Gara fra 00:03."));
        assertTrue(has(TestServer.run(staff, "/evento stato"), "In corso: countdown \"Gara\" fra 00:03."));
        assertTrue(has(TestServer.run(staff, "/evento countdown 5 Altra"), "C'e' gia' un countdown."), "one countdown at a time");
        // After 20 ticks one second has passed, so the action bar goes from 00:03 to 00:02.
        TestServer.ticks(20);
        assertTrue(has(TestServer.received(guest, from), "[action bar] Gara fra 00:02"), "the time left ticks down");
        // 59 ticks in all, one short of the 60 that make 3 seconds.
        TestServer.ticks(39);
        assertFalse(has(TestServer.received(guest, from), "Gara: si parte!"), "not over before its 3 seconds");
        // The 60th tick ends the countdown.
        TestServer.ticks(1);
        assertTrue(has(TestServer.received(guest, from), "Annuncio: Gara: si parte!"), "the end is announced");
        assertTrue(has(TestServer.run(staff, "/evento"), "Nessun evento in corso."));
    }

    @Test
    void drawPicksOnlyPlayersNeitherSpectatorsNorVanished() {
        ServerPlayer staff = TestServer.player("T2Eva", 4);
        ServerPlayer guest = TestServer.player("T2Ugo", 0);
        ServerPlayer watcher = TestServer.player("T2Spetta", 0);
        ServerPlayer ghost = TestServer.player("T2Sparito", 4);
        watcher.setGameMode(GameType.SPECTATOR);
        TestServer.run(ghost, "/sparisci attiva");
        try {
            // How many may win: a draw of one reports the candidates.
            Matcher count = Pattern.compile("fra (\\d+) candidati").matcher(String.join("\n", TestServer.run(staff, "/evento sorteggio")));
            assertTrue(count.find());
            // The number parsed is how many eligible players are online now.
            int candidates = Integer.parseInt(count.group(1));
            // The first draw is still running, so a second is refused.
            assertTrue(has(TestServer.run(staff, "/sorteggio 2"), "Sorteggio non avviato"), "one draw at a time");
            TestServer.run(staff, "/evento ferma");

            // One winner more than there are candidates cannot be drawn.
            assertTrue(has(TestServer.run(staff, "/sorteggio " + (candidates + 1)), "Sorteggio non avviato"),
                    "more winners than candidates is refused");
            // Every candidate wins, so the winners are exactly the candidates.
            assertTrue(has(TestServer.run(staff, "/sorteggio " + candidates), "Estraggo " + candidates + " vincitori"));
            int from = guest.connection.lines.size();
            // 60 ticks, three seconds, are given for the draw to announce its winners.
            TestServer.ticks(60);
            String winners = TestServer.received(guest, from).stream().filter(l -> l.contains("Hanno vinto "))
                    .findFirst().orElseThrow(() -> new AssertionError("no winners announced"));
            // With as many winners as candidates, both eligible players must be among them.
            assertTrue(winners.contains("T2Eva") && winners.contains("T2Ugo"), winners);
            assertFalse(winners.contains("T2Spetta"), "a spectator cannot win: " + winners);
            assertFalse(winners.contains("T2Sparito"), "a vanished player cannot win: " + winners);
        } finally {
            // Restored in finally so later tests see these players as normal, visible survivors
            // even if an assertion fails.
            watcher.setGameMode(GameType.SURVIVAL);
            TestServer.run(ghost, "/sparisci disattiva");
        }
    }
}
