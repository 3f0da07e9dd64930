/*
 * Drives the /ixlatia staff hub on the shared test server and checks what each subcommand prints
 * or changes on disk. The first test runs stato, salva, ricarica, test and permessi in that order
 * as a level-3 operator, editing config.json on disk between calls and restoring the hopper value
 * in a finally block. The second test checks that a level-2 player gets no status. Both tests work
 * on the same config folder under the test game directory.
 */
package it.ixlatia;

import static it.ixlatia.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.ixlatia.store.SirConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 3: the staff hub /ixlatia (stato, salva, ricarica, test, permessi). */
class StaffHubTest {

    /**
     * Folder that salva writes and ricarica reads; config.json and state.json are checked here.
     */
    private static final Path CONFIG = TestServer.GAME.resolve("config/ixlatia");

    @Test
    void statusSaveReloadTestAndPermissions() throws IOException {
        // Level 3 is what the hub needs; the second test shows that level 2 is refused.
        ServerPlayer staff = TestServer.player("T1Staff", 3);

        List<String> status = TestServer.run(staff, "/ixlatia stato");
        // Each row is matched as a substring anywhere in the reply, so "Hopper: " also matches a
        // line like "Hopper: 1000/s esatti".
        for (String row : List.of("Sir Mod ", "Permessi: ", "Spariti memorizzati: ",
                "Nascondino: ", "Hopper: ", "Ascensori d'acqua: ", "Corruzione: ", "Fuochi in coda: ",
                "Playtime dettagliato da: ")) {
            assertTrue(has(status, row), "row " + row + " missing: " + status);
        }
        // Compares whole lists, so both commands must print the same lines in the same order.
        assertEquals(status, TestServer.run(staff, "/ixlatia"), "bare /ixlatia shows the status");

        // salva rewrites the three files.
        for (String name : List.of("config.json", "state.json")) {
            // The files are deleted first, so their existence afterwards shows that salva created
            // them.
            Files.deleteIfExists(CONFIG.resolve(name));
        }
        assertTrue(has(TestServer.run(staff, "/ixlatia salva"), "salvati"));
        assertTrue(Files.exists(CONFIG.resolve("config.json")) && Files.exists(CONFIG.resolve("state.json")),
                "salva wrote config.json and state.json");

        // ricarica reads config.json edited on disk and the hub shows the new value.
        int hopper = SirConfig.get().hopperItemsPerSecond;
        Path config = CONFIG.resolve("config.json");
        // The original text is kept so the edit can splice into it and the finally block can
        // restore the value.
        String original = Files.readString(config);
        try {
            // Only the first number after the key is replaced; 5000 is above the limit, so the
            // reload has to clamp it.
            Files.writeString(config, original.replaceFirst("\"hopperItemsPerSecond\": \\d+",
                    "\"hopperItemsPerSecond\": 5000"));
            assertTrue(has(TestServer.run(staff, "/ixlatia ricarica"), "ricaricato"));
            // 5000 on disk becomes 1000 in memory, so 1000 is the upper bound that loading
            // enforces.
            assertEquals(1000, SirConfig.get().hopperItemsPerSecond, "reloaded and clamped");
            assertTrue(Files.readString(config).contains("\"hopperItemsPerSecond\": 1000"), "clamped value written back");
            assertTrue(has(TestServer.run(staff, "/ixlatia stato"), "Hopper: 1000/s esatti"));
        } finally {
            // Runs even if an assertion failed, so later tests in this JVM get the old hopper
            // speed back both in memory and on disk.
            SirConfig.get().hopperItemsPerSecond = hopper;
            SirConfig.save();
        }

        // The log offset is taken before the command, so the self-test line has to come from this
        // run and not from server start.
        int from = TestServer.log().size();
        assertTrue(has(TestServer.run(staff, "/ixlatia test"), "Diagnostica completata"));
        List<String> log = TestServer.log().subList(from, TestServer.log().size());
        assertTrue(has(log, "Autotest mixin: 19/19 classi bersaglio caricate."), "self-test ran: " + log);

        List<String> nodes = TestServer.run(staff, "/ixlatia permessi");
        // Either the single-node line or the grouped line counts as listing the vanish nodes.
        assertTrue(has(nodes, "ixlatia.sparisci.vedi") || has(nodes, "ixlatia.sparisci, .altri, .elenco, .vedi"), nodes.toString());
        assertTrue(has(nodes, "ixlatia.gestione[.ricarica/.test]"), nodes.toString());
    }

    @Test
    void hubNeedsOperatorLevelThree() {
        ServerPlayer mod = TestServer.player("T1Moderator", 2);
        List<String> reply = TestServer.run(mod, "/ixlatia stato");
        // Refusal is shown by the missing status row rather than by any particular error text.
        assertTrue(reply.stream().noneMatch(l -> l.contains("Spariti memorizzati")), "level 2 is refused: " + reply);
    }
}
