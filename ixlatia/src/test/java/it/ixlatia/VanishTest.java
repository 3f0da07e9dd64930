/*
 * Checks /sparisci from the outside. A vanished player leaves the tab list, tracking, waypoints
 * and the server list of ordinary players, and becomes silent, unpushable, invulnerable and unseen
 * by mobs; a holder of ixlatia.sparisci.vedi still tracks him and gets his waypoint. Vanish is
 * stored in state.json and removed again on return. The second test checks that death messages
 * leave out a vanished killer. Both tests read the chat lines and packets recorded on each
 * connection from an offset taken before the action, and both turn vanish off through the console
 * in finally.
 */
package it.ixlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import it.ixlatia.perms.Perms;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.junit.jupiter.api.Test;

/** Job 4: /sparisci hides a player from others and the game, and its killer from death messages. */
class VanishTest {

    /**
     * The file is read as raw text; the tests only check whether the player's UUID appears in it.
     */
    private static String state() throws IOException {
        return Files.readString(TestServer.GAME.resolve("config/ixlatia/state.json"));
    }

    /**
     * Only packets sent after from count, so remove packets left by earlier actions do not match.
     */
    private static boolean removedFromTab(ServerPlayer viewer, int from, ServerPlayer target) {
        return viewer.connection.sent.subList(from, viewer.connection.sent.size()).stream()
                .anyMatch(p -> p instanceof ClientboundPlayerInfoRemovePacket remove
                        && remove.profileIds().contains(target.getUUID()));
    }

    /** Sound packets a listener standing next to the player gets when the player makes a sound. */
    private static long soundsHeard(ServerPlayer listener, ServerPlayer player) {
        double x = listener.getX(), y = listener.getY(), z = listener.getZ();
        // Standing 2 blocks east puts the listener within hearing range of the sound.
        listener.teleportTo(player.getX() + 2, player.getY(), player.getZ());
        int from = listener.connection.sent.size();
        player.playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 1.0F, 1.0F);
        // The listener goes back before the count, so its earlier position is kept for the caller.
        listener.teleportTo(x, y, z);
        // Only sound packets count, so movement and other packets sent meanwhile are ignored; the
        // test expects 0 while vanished and 1 when visible.
        return listener.connection.sent.subList(from, listener.connection.sent.size()).stream()
                .filter(p -> p instanceof ClientboundSoundPacket).count();
    }

    @Test
    void vanishHidesThePlayerAndBringsHimBack() throws IOException {
        MinecraftServer server = TestServer.server();
        // The test is skipped, not failed, when no permission backend is present, because the
        // seer's node could not be set.
        assumeTrue(Perms.hasBackend(), "needs the permission stand-in");
        ServerPlayer ghost = TestServer.player("T1Ghost", 2);
        ServerPlayer watcher = TestServer.player("T1Watcher", 0);
        ServerPlayer seer = TestServer.player("T1Seer", 0);
        Permissions.set(seer.getUUID(), "ixlatia.sparisci.vedi", true);
        // Away from the other players, next to a cow that targets him.
        double x = ghost.getX(), y = ghost.getY(), z = ghost.getZ();
        // Far from the other players, so the watcher and the seer are not next to him; the cow is
        // one block east.
        ghost.teleportTo(300, 64, 300);
        Mob cow = EntityType.COW.create(ghost.level());
        cow.setPos(301, 64, 300);
        ghost.level().addFreshEntity(cow);
        // The target is set before vanishing so the test can check that vanishing clears it.
        cow.setTarget(ghost);
        // Baselines taken before vanishing: the online count, and the sizes of the watcher's lines
        // and packets and of the seer's packets.
        int online = server.playerStatus().online();
        int watcherLines = watcher.connection.lines.size();
        int watcherSent = watcher.connection.sent.size();
        int seerSent = seer.connection.sent.size();

        try {
            assertTrue(TestServer.run(ghost, "/sparisci").stream().anyMatch(l -> l.contains("Sei sparito.")));
            // The watcher gets the same leave line as a real quit.
            assertTrue(TestServer.received(watcher, watcherLines).contains("[to T1Watcher] T1Ghost left the game"),
                    "fake quit line: " + TestServer.received(watcher, watcherLines));
            assertTrue(removedFromTab(watcher, watcherSent, ghost), "removed from the watcher's tab list");
            assertFalse(removedFromTab(seer, seerSent, ghost), "kept in the tab list of a holder of .vedi");
            assertFalse(ghost.broadcastToPlayer(watcher), "not tracked by the watcher");
            assertTrue(ghost.broadcastToPlayer(seer), "still tracked by a holder of .vedi");
            assertTrue(ghost.makeWaypointConnectionWith(watcher).isEmpty(), "no waypoint for the watcher");
            assertTrue(ghost.makeWaypointConnectionWith(seer).isPresent(), "a holder of .vedi still gets the waypoint");
            assertEquals(online - 1, server.playerStatus().online(), "server list count");
            assertTrue(server.playerStatus().sample().stream().noneMatch(p -> p.id().equals(ghost.getUUID())));
            assertFalse(ghost.isPushable(), "not pushable");
            // The seer holds .vedi yet hears nothing, so silence applies to every listener.
            assertEquals(0, soundsHeard(seer, ghost), "silent");
            float health = ghost.getHealth();
            // Damage is refused (false) and health stays the same.
            assertFalse(ghost.hurtServer(ghost.level(), ghost.damageSources().generic(), 5), "invulnerable");
            assertEquals(health, ghost.getHealth());
            assertNull(cow.getTarget(), "the cow forgot its target");
            // One tick lets the cow's brain refresh its nearest-visible-player memory.
            TestServer.ticks(1);
            assertTrue(cow.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_PLAYER).isEmpty(), "mobs do not see him");
            assertTrue(state().contains(ghost.getUUID().toString()), "vanish stored in state.json");

            // A new offset, so only the fake join line from returning is checked.
            int back = watcher.connection.lines.size();
            assertTrue(TestServer.run(ghost, "/sparisci").stream().anyMatch(l -> l.contains("Sei tornato visibile.")));
            assertTrue(TestServer.received(watcher, back).contains("[to T1Watcher] T1Ghost joined the game"));
            assertTrue(ghost.broadcastToPlayer(watcher), "tracked again");
            assertTrue(ghost.isPushable());
            assertEquals(1, soundsHeard(seer, ghost), "heard again");
            assertFalse(state().contains(ghost.getUUID().toString()), "removed from state.json");
        } finally {
            // Runs even after a failed assertion, so the ghost is not left vanished for other
            // tests.
            TestServer.console("sparisci disattiva T1Ghost");
            cow.discard();
            ghost.teleportTo(x, y, z);
        }
    }

    @Test
    void deathMessageHidesAVanishedKiller() {
        ServerPlayer killer = TestServer.player("T1Assassin", 2);
        ServerPlayer victim = TestServer.player("T1Prey", 0);
        TestServer.console("sparisci attiva T1Assassin");
        try {
            int from = victim.connection.lines.size();
            // 1000 damage is far above a player's default 20 health, so the victim dies.
            victim.hurtServer(victim.level(), victim.damageSources().playerAttack(killer), 1000);
            List<String> got = TestServer.received(victim, from);
            // A line with the victim's name and a space stands for the death message; the killer's
            // name must be in none of the lines.
            assertTrue(got.stream().anyMatch(l -> l.contains("T1Prey ")), "a death message: " + got);
            assertTrue(got.stream().noneMatch(l -> l.contains("T1Assassin")), "killer hidden: " + got);

            // A visible killer is named.
            TestServer.console("sparisci disattiva T1Assassin");
            // A fresh offset, so only the second death's lines are checked.
            from = victim.connection.lines.size();
            victim.hurtServer(victim.level(), victim.damageSources().playerAttack(killer), 1000);
            assertTrue(TestServer.received(victim, from).stream().anyMatch(l -> l.contains("T1Assassin")));
        } finally {
            // Turns vanish off even if an assertion failed, so the killer is left visible for
            // later tests.
            TestServer.console("sparisci disattiva T1Assassin");
        }
    }
}
