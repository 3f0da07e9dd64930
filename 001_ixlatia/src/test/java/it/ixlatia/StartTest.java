package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the mod starts, writes its config, registers its commands and passes its self-test. */
class StartTest {

    @Test
    void modStartsAndSelfTestPasses() {
        TestServer.server();
        assertTrue(Files.exists(TestServer.GAME.resolve("config/ixlatia/config.json")));
        List<String> log = TestServer.log();
        assertTrue(log.stream().anyMatch(l -> l.contains("Sir Mod avviata. Gestore permessi: ")));
        assertTrue(log.stream().anyMatch(l -> l.contains("Autotest mixin: 19/19 classi bersaglio caricate.")));
        assertTrue(log.stream().noneMatch(l -> l.contains("FALLITA") || l.contains("prove fallite")), String.join("\n", log));
        for (String command : List.of("sparisci", "nascondino", "autosmelt", "indistruttibile", "velocitahopper",
                "filtrohopper", "velocitaascensore", "enchantcorrotti", "anvilcorrotte", "evento", "sorteggio",
                "fuochi", "spiainventario", "nick", "playtime", "infomod", "ixlatia")) {
            // An unknown root fails at its first word; a registered one gets past it.
            List<String> reply = TestServer.console(command + " zzqq");
            assertTrue(reply.stream().noneMatch(l -> l.contains(": " + command + "<--")), command + ": " + reply);
        }
    }
}
