/*
 * Starts a hide-and-seek round, a countdown event and a firework show, and confirms through the
 * console that they are active. It then records one second of playtime, deletes state.json and
 * playtime.json, and stops the server. Afterwards it checks that the seeker was told the round was
 * cancelled and that the console reports no round, no queued fireworks and no event. It also
 * checks that both files exist again, with the seeker's UUID in playtime.json. Deleting the files
 * first is what proves the stop wrote them. The class is ordered last because it stops the shared
 * server.
 */
package it.ixlatia;

import static it.ixlatia.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.ixlatia.playtime.PlaytimeStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 23: stopping the server cancels the round, events and shows and saves state and playtime. Runs last. */
@Order(Integer.MAX_VALUE)
class ShutdownTest {

    private static final Path CONFIG = TestServer.GAME.resolve("config/ixlatia");

    @Test
    void stoppingCancelsWhatRunsAndSaves() throws IOException {
        ServerPlayer seeker = TestServer.player("T1LastSeeker", 4);
        TestServer.player("T1LastHider", 0);
        TestServer.console("nascondino avvia scelti T1LastSeeker 120");
        TestServer.console("evento countdown 300 Festa finale");
        TestServer.run(seeker, "/fuochi spettacolo finale");
        List<String> before = TestServer.console("ixlatia stato");
        assertTrue(!has(before, "Nascondino: nessun round") && !has(before, "Fuochi in coda: 0"), before.toString());
        assertTrue(has(TestServer.console("evento stato"), "countdown \"Festa finale\""));

        // A second of play recorded, as the tracker would after a second online; the files go.
        PlaytimeStore.add(seeker.getUUID(), LocalDateTime.now(), 1);
        Files.deleteIfExists(CONFIG.resolve("state.json"));
        Files.deleteIfExists(CONFIG.resolve("playtime.json"));

        // Number of lines the seeker had before the stop; only lines received after it are
        // searched.
        int from = seeker.connection.lines.size();
        TestServer.server().stopServer();

        assertTrue(has(TestServer.received(seeker, from), "Nascondino annullato."), "round cancelled");
        List<String> after = TestServer.console("ixlatia stato");
        assertTrue(has(after, "Nascondino: nessun round") && has(after, "Fuochi in coda: 0"), after.toString());
        assertTrue(has(TestServer.console("evento stato"), "Nessun evento in corso."), "countdown cancelled");
        assertTrue(Files.exists(CONFIG.resolve("state.json")), "state.json saved");
        assertTrue(Files.readString(CONFIG.resolve("playtime.json")).contains(seeker.getUUID().toString()),
                "playtime.json saved");
    }
}
