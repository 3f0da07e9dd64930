/*
 * Checks that, when fabric-permissions-api is present, a node's answer overrides the operator
 * level both ways. A level-0 player gains /nick once ixlatia.nick is set true, and a level-4
 * operator loses /velocitahopper once that node is set false. assumeTrue skips the test instead of
 * failing it in runs without a backend. The finally block removes the nickname and sets both nodes
 * back to null, so no grant or denial outlives the test.
 */
package it.ixlatia;

import static it.ixlatia.TestServer.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import it.ixlatia.perms.Perms;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 22: with fabric-permissions-api present its answer decides, over the operator level. */
class PermissionsTest {

    @Test
    void grantedNodeOpensAndDeniedNodeCloses() {
        TestServer.server();
        assumeTrue(Perms.hasBackend(), "runs with the permission stand-in");
        assertTrue(TestServer.log().stream().anyMatch(l -> l.contains("Gestore permessi: fabric-permissions-api")));

        ServerPlayer guest = TestServer.player("T1Granted", 0);
        ServerPlayer owner = TestServer.player("T1Denied", 4);
        try {
            TestServer.run(guest, "/nick Fiore aqua");
            // The reply is ignored; the unchanged name is what shows the command was refused.
            assertEquals("T1Granted", guest.getName().getString(), "refused without the node");
            Permissions.set(guest.getUUID(), "ixlatia.nick", true);
            TestServer.run(guest, "/nick Fiore aqua");
            assertEquals("{aqua:Fiore}", guest.getName().toString(), "a granted node lets a non-op use /nick");

            assertTrue(shown(TestServer.run(owner, "/velocitahopper")), "an op may by default");
            Permissions.set(owner.getUUID(), "ixlatia.velocitahopper", false);
            assertTrue(!shown(TestServer.run(owner, "/velocitahopper")), "a denied node blocks an op");
        } finally {
            TestServer.console("nick togli T1Granted");
            Permissions.set(guest.getUUID(), "ixlatia.nick", null);
            Permissions.set(owner.getUUID(), "ixlatia.velocitahopper", null);
        }
    }
}
