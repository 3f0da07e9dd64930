/*
 * Drives /nick end to end on the running test server. A player sets a nickname, and the test
 * checks his chat name, his untouched profile name, the tab-list packets an onlooker received,
 * state.json, the join and leave lines, the stato and elenco replies, an operator renaming another
 * player, and removal. The onlooker's record of sent packets is read from an index taken before
 * the first command, so only packets caused here are inspected. The finally block clears both
 * nicknames through the console so later tests see real names.
 */
package it.ixlatia;

import static it.ixlatia.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 16: /nick sets, shows, lists and removes a nickname. */
class NickTest {

    private static String state() throws IOException {
        // Reads the file again on each call, so each check sees what the mod last wrote.
        return Files.readString(TestServer.GAME.resolve("config/ixlatia/state.json"));
    }

    /** The tab-list entries the viewer was sent since {@code from} for that player. */
    private static List<ClientboundPlayerInfoUpdatePacket.Entry> tabEntries(ServerPlayer viewer, int from, ServerPlayer of) {
        // Views the sent list from index from to its end and keeps only player-info updates. It
        // flattens their entries and filters by UUID, because the nickname replaces the visible
        // name and cannot identify the player.
        return viewer.connection.sent.subList(from, viewer.connection.sent.size()).stream()
                .filter(p -> p instanceof ClientboundPlayerInfoUpdatePacket)
                .flatMap(p -> ((ClientboundPlayerInfoUpdatePacket) p).entries().stream())
                .filter(e -> e.profileId().equals(of.getUUID()))
                .toList();
    }

    @Test
    void nicknameShowsInChatAndTabListAndIsStored() throws IOException {
        ServerPlayer nicky = TestServer.player("T1Nicky", 2);
        ServerPlayer viewer = TestServer.player("T1Onlooker", 0);
        // Size of the onlooker's packet record before any command; tabEntries starts reading from
        // this index.
        int sent = viewer.connection.sent.size();
        try {
            // For an operator "/nick Bellina aqua" reads as "/nick <giocatore> <soprannome>" (the first branch
            // that parses), so the self form is used with one word here.
            assertTrue(has(TestServer.run(nicky, "/nick Bellina"), "Adesso ti chiami Bellina."));
            assertEquals("Bellina", nicky.getName().getString(), "chat name");
            assertEquals("T1Nicky", nicky.getGameProfile().name(), "real name untouched");
            List<ClientboundPlayerInfoUpdatePacket.Entry> entries = tabEntries(viewer, sent, nicky);
            assertFalse(entries.isEmpty(), "tab list updated");
            // The newest entry is checked, since the record can hold several updates for the same
            // player.
            assertEquals("Bellina", entries.getLast().profile().name(), "tab list profile");
            assertEquals("Bellina", entries.getLast().displayName().getString(), "tab list name");
            assertTrue(state().contains("\"Bellina\""), "stored in state.json");
            // Join and leave lines show the nickname: the host builds them from the display name.
            assertTrue(has(TestServer.line("leave T1Nicky"), "Bellina left the game"));
            assertTrue(has(TestServer.line("join T1Nicky"), "Bellina joined the game"));
            // After the leave and join lines, the player is looked up again, and the later
            // commands go through this new reference.
            nicky = TestServer.player("T1Nicky", 2);

            assertTrue(has(TestServer.run(nicky, "/nick stato"), "T1Nicky appare come Bellina"));
            assertTrue(has(TestServer.run(nicky, "/nick elenco"), "Bellina = T1Nicky"));

            // An operator renames someone else.
            ServerPlayer admin = TestServer.player("T1NickAdmin", 2);
            assertTrue(has(TestServer.run(admin, "/nick T1Onlooker Curioso gold"), "Soprannome di T1Onlooker cambiato."));
            // toString keeps the colour, as in {gold:Curioso}, which getString would drop.
            assertEquals("{gold:Curioso}", viewer.getName().toString(), "nickname in its colour");

            assertTrue(has(TestServer.run(nicky, "/nick togli"), "Sei tornato a chiamarti T1Nicky."));
            assertEquals("T1Nicky", nicky.getName().getString());
            assertFalse(state().contains("\"Bellina\""), "removed from state.json");
            assertTrue(has(TestServer.run(nicky, "/nick stato"), "usa il nome reale"));
        } finally {
            TestServer.console("nick togli T1Nicky");
            TestServer.console("nick togli T1Onlooker");
        }
    }
}
