/*
 * Runs commands with out-of-range numbers or nicknames and colours the mod rejects, as a level-4
 * player. Each check passes when some reply line contains the expected reason. Matching by
 * substring lets one helper cover both Brigadier's range errors and the mod's own messages.
 */
package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Rule: a number outside the mod's range, or a nickname or colour the mod rejects, is refused; a refused /nick sets nothing. */
class CommandValueRulesTest {

    private static void refused(ServerPlayer player, String command, String reason) {
        List<String> reply = TestServer.run(player, command);
        assertTrue(reply.stream().anyMatch(l -> l.contains(reason)), command + " -> " + reply);
    }

    @Test
    void outOfRangeNumbersAreRefused() {
        ServerPlayer admin = TestServer.player("T1RangeAdmin", 4);
        // 255 is the upper limit and 1 the lower limit for this value.
        refused(admin, "/enchantcorrotti livellomax 300", "non deve superare 255");
        refused(admin, "/enchantcorrotti livellomax 0", "almeno 1");
        refused(admin, "/velocitahopper 0", "almeno 1");
        // The hopper rate accepts 1 to 1000.
        refused(admin, "/velocitahopper 1001", "non deve superare 1000");
        refused(admin, "/evento countdown 0 Festa", "almeno 1");
    }

    @Test
    void unknownColourAndBadNicknamesSetNothing() {
        ServerPlayer admin = TestServer.player("T1NickRules", 4);
        ServerPlayer target = TestServer.player("T1NickTarget", 0);
        try {
            refused(admin, "/nick T1NickTarget Nome arcobaleno", "Colore sconosciuto: arcobaleno");
            // A nickname of only spaces counts as empty.
            refused(admin, "/nick T1NickTarget \"   \"", "Il soprannome non puo' essere vuoto.");
            // This nickname has 18 letters, over the 16-character limit.
            refused(admin, "/nick T1NickTarget Diciassettelettere", "Massimo 16 caratteri");
            refused(admin, "/nick togli T1NickTarget", "T1NickTarget non ha un soprannome.");
            // The target's display name is unchanged, so none of the refused calls set a nickname.
            assertEquals("T1NickTarget", target.getName().getString(), "no nickname set");
        } finally {
            // Removes any nickname in case a check let one through, so later tests see the plain
            // name.
            TestServer.console("nick togli T1NickTarget");
        }
    }
}
