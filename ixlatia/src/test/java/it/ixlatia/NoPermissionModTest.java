/*
 * Runs on a class path without a permission mod. It checks that Perms reports no backend and that
 * the startup log names the vanilla operator level. It then checks that a level-2 operator may run
 * /velocitahopper, a level-0 player may not, and /infomod stays open to level 0.
 */
package it.ixlatia;

import static it.ixlatia.TestServer.shown;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.ixlatia.perms.Perms;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 22: without a permission mod (own surefire run, see pom.xml) Perms uses vanilla operator levels. */
class NoPermissionModTest {

    @Test
    void operatorLevelsDecide() {
        // Called so the server is started before its log is read.
        TestServer.server();
        assertFalse(Perms.hasBackend(), "no permission mod on the class path");
        assertTrue(TestServer.log().stream().anyMatch(l -> l.contains("Gestore permessi: livello operatore vanilla")));

        ServerPlayer op = TestServer.player("T1LevelTwo", 2);
        ServerPlayer plain = TestServer.player("T1LevelZero", 0);
        assertTrue(shown(TestServer.run(op, "/velocitahopper")), "an op of level 2 may");
        assertFalse(shown(TestServer.run(plain, "/velocitahopper")), "a level-0 player may not");
        assertTrue(TestServer.run(plain, "/infomod").stream().anyMatch(l -> l.contains("Ecco il manuale")),
                "a level-0 command stays open to all");
    }
}
