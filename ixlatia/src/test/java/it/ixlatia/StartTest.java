/*
 * Checks that the mod starts on the shared test server: config.json is written, the start and
 * self-test lines are logged, no failure lines appear, and each command root is registered. The
 * second test breaks config.json, playtime.json and state.json, loads and saves each store, and
 * checks that the broken files stay exactly as they are. In its finally block it writes the good
 * copies back, reloads all three stores and forgets the random player, so later tests see clean
 * data.
 */
package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.ixlatia.playtime.PlaytimeStore;
import it.ixlatia.store.SirConfig;
import it.ixlatia.store.SirState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the mod starts, writes its config, registers its commands and passes its self-test. */
class StartTest {

    @Test
    void modStartsAndSelfTestPasses() {
        // Starts the server on first use (after wiping the game folder) or returns the one already
        // running.
        TestServer.server();
        assertTrue(Files.exists(TestServer.GAME.resolve("config/ixlatia/config.json")));
        List<String> log = TestServer.log();
        assertTrue(log.stream().anyMatch(l -> l.contains("Sir Mod avviata. Gestore permessi: ")));
        assertTrue(log.stream().anyMatch(l -> l.contains("Autotest mixin: 19/19 classi bersaglio caricate.")));
        // The whole log goes into the failure message so the failing line can be seen.
        assertTrue(log.stream().noneMatch(l -> l.contains("FALLITA") || l.contains("prove fallite")), String.join("\n", log));
        for (String command : List.of("sparisci", "nascondino", "autosmelt", "indistruttibile", "velocitahopper",
                "filtrohopper", "velocitaascensore", "enchantcorrotti", "anvilcorrotte", "evento", "sorteggio",
                "fuochi", "spiainventario", "nick", "playtime", "infomod", "ixlatia")) {
            // An unknown root fails at its first word; a registered one gets past it.
            List<String> reply = TestServer.console(command + " zzqq");
            // A root that is not registered puts the "<--" marker right after the command word; if
            // the marker is missing there, the root parsed.
            assertTrue(reply.stream().noneMatch(l -> l.contains(": " + command + "<--")), command + ": " + reply);
        }
    }

    @Test
    void filesThatCannotBeReadAreNotOverwritten() throws IOException {
        TestServer.server();
        Path config = TestServer.GAME.resolve("config/ixlatia/config.json");
        Path playtime = TestServer.GAME.resolve("config/ixlatia/playtime.json");
        Path state = TestServer.GAME.resolve("config/ixlatia/state.json");
        UUID player = UUID.randomUUID();
        PlaytimeStore.add(player, LocalDateTime.now(), 1);
        // Saving here makes sure playtime.json exists and holds a number that can be broken.
        PlaytimeStore.save();
        String goodConfig = Files.readString(config);
        String goodPlaytime = Files.readString(playtime);
        SirState.save();
        String goodState = Files.readString(state);
        try {
            // Turns the first numeric value into a string: the JSON is still valid, but the field
            // has the wrong type.
            Files.writeString(config, goodConfig.replaceFirst(": \\d+", ": \"molti\""));
            Files.writeString(playtime, goodPlaytime.replaceFirst(": \\d+", ": \"molti\""));
            // Cut-off JSON, so state.json fails to parse at all.
            Files.writeString(state, "{\"nicks\": [");
            SirConfig.load();
            PlaytimeStore.load();
            SirState.load();
            // New data after the failed load gives save something to write, so the file would be
            // overwritten unless the failed read blocks it.
            PlaytimeStore.add(player, LocalDateTime.now(), 5);
            PlaytimeStore.save();
            SirState.save();
            assertTrue(Files.readString(config).contains("\"molti\""), "config.json is left for the user to mend");
            assertTrue(Files.readString(playtime).contains("\"molti\""), "the playtime history is not overwritten");
            assertEquals("{\"nicks\": [", Files.readString(state), "nor are vanish and nicknames");
        } finally {
            Files.writeString(config, goodConfig);
            Files.writeString(playtime, goodPlaytime);
            Files.writeString(state, goodState);
            SirConfig.load();
            PlaytimeStore.load();
            SirState.load();
            // The random player is removed so that later playtime totals stay as they were.
            PlaytimeStore.forgetForTest(player);
        }
    }
}
