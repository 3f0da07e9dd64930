package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.ixlatia.store.SirConfig;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Rule: a command given an empty, unknown or out-of-range value is refused and changes nothing. */
class CommandValueRulesTest {

    private static void refused(ServerPlayer player, String command, String reason) {
        List<String> reply = TestServer.run(player, command);
        assertTrue(reply.stream().anyMatch(l -> l.contains(reason)), command + " -> " + reply);
    }

    @Test
    void outOfRangeNumbersLeaveTheConfigAlone() {
        ServerPlayer admin = TestServer.player("T1RangeAdmin", 4);
        int level = SirConfig.get().corruptedEnchantsMaxLevel;
        int hopper = SirConfig.get().hopperItemsPerSecond;
        refused(admin, "/enchantcorrotti livellomax 300", "non deve superare 255");
        refused(admin, "/enchantcorrotti livellomax 0", "almeno 1");
        refused(admin, "/velocitahopper 0", "almeno 1");
        refused(admin, "/velocitahopper 1001", "non deve superare 1000");
        refused(admin, "/velocitahopper veloce", "non valido");
        assertEquals(level, SirConfig.get().corruptedEnchantsMaxLevel);
        assertEquals(hopper, SirConfig.get().hopperItemsPerSecond);
    }

    @Test
    void unknownColourAndBadNicknamesSetNothing() {
        ServerPlayer admin = TestServer.player("T1NickRules", 4);
        ServerPlayer target = TestServer.player("T1NickTarget", 0);
        try {
            refused(admin, "/nick T1NickTarget Nome arcobaleno", "Colore sconosciuto: arcobaleno");
            refused(admin, "/nick T1NickTarget \"   \"", "Il soprannome non puo' essere vuoto.");
            refused(admin, "/nick T1NickTarget Diciassettelettere", "Massimo 16 caratteri");
            refused(admin, "/nick togli T1NickTarget", "T1NickTarget non ha un soprannome.");
            assertEquals("T1NickTarget", target.getName().getString(), "no nickname set");
        } finally {
            TestServer.console("nick togli T1NickTarget");
        }
    }

    @Test
    void blankEventTextAnnouncesNothing() {
        ServerPlayer admin = TestServer.player("T1EventRules", 4);
        int from = admin.connection.lines.size();
        // Blank text never becomes an announcement or a countdown.
        TestServer.run(admin, "/evento annuncia    ");
        TestServer.run(admin, "/evento countdown 10    ");
        List<String> got = TestServer.received(admin, from);
        assertEquals(2, got.size(), "one refusal each: " + got);
        assertTrue(got.stream().noneMatch(l -> l.contains("Annuncio") || l.contains("Countdown avviato")), got.toString());
        refused(admin, "/evento countdown 0 Festa", "almeno 1");
        assertTrue(TestServer.run(admin, "/evento stato").stream().anyMatch(l -> l.contains("Nessun evento in corso.")));
    }
}
