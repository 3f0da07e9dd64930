package it.ixlatia.vanish;

import it.ixlatia.store.SirConfig;
import it.ixlatia.store.SirState;
import it.ixlatia.visibility.TeamSync;
import it.ixlatia.visibility.Visibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/**
 * Tracks which players are vanished and keeps the world consistent with that state.
 * <p>
 * The class owns four concerns: persisted vanish state ({@link #isVanished}, {@link #vanish},
 * {@link #unvanish}, backed by {@link SirState}), config-driven checks ({@link #isInvulnerable} and
 * {@link #isSilent}), entity tracking refresh ({@link #refresh}), and periodic maintenance
 * ({@link #tick}) for the tab list and mobs with cached targets.
 */
public final class VanishManager {
    /**
     * Fixed scoreboard team name; a team of this name already on the board is reused.
     */
    private static final String TEAM_NAME = "ixlatia_spariti";
    private static int tickCounter;
    /** After a join we sync on each of the next five ticks, then fall back to the slow cadence. */
    private static int pendingJoinSyncs;
    /**
     * Players whose unvanish still gets a repeated entity-tracking refresh, with the number of ticks
     * left. {@link #unvanish} seeds this after its immediate refresh; {@link #tick} drains it.
     */
    private static final Map<UUID, Integer> PENDING_REVEALS = new HashMap<>();

    private VanishManager() {
    }

    /** @return whether {@code player} has disappeared from other players. */
    public static boolean isVanished(ServerPlayer player) {
        return SirState.isVanished(player.getUUID());
    }

    /** Makes {@code player} disappear from others and rebuilds tracking. */
    public static void vanish(ServerPlayer player, boolean announce) {
        // Returns early so a second vanish neither re-broadcasts a quit nor clears mobs again.
        if (isVanished(player)) {
            return;
        }
        SirState.setVanished(player.getUUID(), true);
        applyTeam(player, true);
        // Mobs are cleared before tracking is rebuilt so they hold no reference once the player
        // disappears.
        VanishAwareness.forgetPlayer(player);
        if (announce) {
            broadcastFakeQuit(player);
        }
        refresh(player);
    }

    /** Restores {@code player} to normal visibility and rebuilds tracking. */
    public static void unvanish(ServerPlayer player, boolean announce) {
        // Returns early so a second unvanish does not re-broadcast a join.
        if (!isVanished(player)) {
            return;
        }
        SirState.setVanished(player.getUUID(), false);
        applyTeam(player, false);
        // Re-add the tab entry that was removed at vanish.
        restoreTabEntry(player);
        // Rebuild tracking and tab/waypoint state now, then repeat the tracking rebuild for a few
        // ticks through the pending queue.
        refresh(player);
        synchronized (PENDING_REVEALS) {
            // Five further ticks of tracking rebuilds follow this immediate one; a repeated
            // unvanish resets the count.
            PENDING_REVEALS.put(player.getUUID(), 5);
        }
        if (announce) {
            broadcastFakeJoin(player);
        }
    }

    private static void broadcastFakeQuit(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        server.getPlayerList().broadcastSystemMessage(
                Component.translatable("multiplayer.player.left", player.getDisplayName())
                        .withStyle(ChatFormatting.YELLOW),
                false);
    }

    private static void broadcastFakeJoin(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        server.getPlayerList().broadcastSystemMessage(
                Component.translatable("multiplayer.player.joined", player.getDisplayName())
                        .withStyle(ChatFormatting.YELLOW),
                false);
    }

    /**
     * Synchronizes client-visible state after vanish-state changes: entity tracking, tab list,
     * waypoints and teams.
     */
    public static void refresh(ServerPlayer changed) {
        MinecraftServer server = changed.level().getServer();
        if (server == null) {
            return;
        }
        // Server is null only off the server side; refresh does nothing then.
        // The changed player rebuilds its own tracking; everyone else recomputes whether to keep or
        // drop this player.
        changed.level().getChunkSource().chunkMap.move(changed);
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            if (viewer != changed) {
                // Moving each viewer makes its chunk map re-evaluate whether it still tracks the
                // changed player.
                viewer.level().getChunkSource().chunkMap.move(viewer);
            }
        }
        syncTabList(server);
        syncWaypoints(server);
        TeamSync.refresh(server);
    }

    /**
     * Re-adds a just-unvanished player to the tab list of every viewer who can see them by sending a
     * fresh player-initializing info update.
     */
    private static void restoreTabEntry(ServerPlayer target) {
        MinecraftServer server = target.level().getServer();
        if (server == null) {
            return;
        }
        // createPlayerInitializing lists just the target with its current state.
        var packet = ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(target));
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // Viewers who still cannot see the target get no entry.
            if (viewer != target && Visibility.canSeeEntity(viewer, target)) {
                viewer.connection.send(packet);
            }
        }
    }

    /** Rebuilds entity tracking for {@code player} so others pick them up again. */
    private static void refreshEntityTracking(ServerPlayer player) {
        player.level().getChunkSource().chunkMap.move(player);
    }

    /**
     * Rebuilds each player's tab list according to visibility rules. A viewer is never removed from
     * their own tab list.
     */
    public static void syncTabList(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) {
            return;
        }
        for (ServerPlayer viewer : players) {
            List<UUID> toHide = new ArrayList<>();
            List<ServerPlayer> toShow = new ArrayList<>();
            for (ServerPlayer target : players) {
                if (target == viewer) {
                    continue;
                }
                // A hidden target is removed even if the viewer never had its entry; resending a
                // removal is harmless.
                if (!Visibility.canSeeEntity(viewer, target)) {
                    toHide.add(target.getUUID());
                } else if (SirState.isVanished(target.getUUID())) {
                    // The viewer may have removed this player's tab entry. Restoring the entry does
                    // not change entity visibility because canSeeEntity(viewer, target) remains true.
                    toShow.add(target);
                }
            }
            if (!toHide.isEmpty()) {
                viewer.connection.send(new ClientboundPlayerInfoRemovePacket(toHide));
            }
            if (!toShow.isEmpty()) {
                viewer.connection.send(ClientboundPlayerInfoUpdatePacket
                        .createPlayerInitializing(toShow));
            }
        }
    }

    /** Rebuilds waypoint links for every online player after visibility changes. */
    public static void syncWaypoints(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.level().getWaypointManager().remakeConnections(player);
        }
    }

    /**
     * Periodic maintenance for vanish visibility.
     * <p>
     * Drains the pending reveals every tick. While anyone is vanished, syncs tab list and waypoints on
     * each tick after a join, otherwise syncs the tab list and clears mob memories every 20 ticks.
     */
    public static void tick(MinecraftServer server) {
        // Repeat the tracking rebuild for recently unvanished players until their count runs out.
        synchronized (PENDING_REVEALS) {
            // Entries go once the player has left, vanished again, or their count reaches zero.
            PENDING_REVEALS.entrySet().removeIf(entry -> {
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                if (player == null || isVanished(player)) {
                    return true;
                }
                refreshEntityTracking(player);
                // The counter drops by one per tick, so a seed of 5 gives five rebuilds.
                int remaining = entry.getValue() - 1;
                entry.setValue(remaining);
                return remaining <= 0;
            });
        }

        // Maintenance for players who remain vanished.
        if (SirState.vanishedPlayers().isEmpty()) {
            return;
        }
        if (pendingJoinSyncs > 0) {
            pendingJoinSyncs--;
            syncTabList(server);
            syncWaypoints(server);
            return;
        }
        // The full sweep runs on every 20th call, about once per second at 20 ticks per second.
        if (++tickCounter < 20) {
            return;
        }
        tickCounter = 0;
        // Re-run the tab-list sync across everyone: cheap and idempotent.
        syncTabList(server);
        // Clear stale mob memories for players who remain vanished. {@code eraseIf} keeps this
        // idempotent and no-op when no matching memory is still stored.
        VanishAwareness.forgetVanishedPlayers(server);
    }

    /**
     * Prepares a just-connected player for vanish state.
     * <p>
     * A persistently vanished player is put back on the vanish team after reconnecting, then everyone
     * rebuilds visibility. This path never restores visibility, so a player who logged off while
     * vanished stays vanished after reconnecting.
     */
    public static void onPlayerJoin(ServerPlayer joined) {
        MinecraftServer server = joined.level().getServer();
        if (server == null) {
            return;
        }
        // Vanish state persists in SirState, so the team is reapplied but state is not changed
        // here.
        if (isVanished(joined)) {
            applyTeam(joined, true);
        }
        syncTabList(server);
        syncWaypoints(server);
        // Keep syncing on the next few ticks as well.
        pendingJoinSyncs = 5;
    }

    /**
     * Adds or removes a player from the vanish team.
     * <p>
     * The team never collides, does not see friendly invisibles, and always shows name tags.
     */
    private static void applyTeam(ServerPlayer player, boolean add) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        Scoreboard scoreboard = server.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_NAME);
        if (add) {
            if (team == null) {
                // Team rules are set only when the team is created; name-tag visibility is
                // reasserted on every add.
                team = scoreboard.addPlayerTeam(TEAM_NAME);
                team.setCollisionRule(Team.CollisionRule.NEVER);
                team.setSeeFriendlyInvisibles(false);
            }
            team.setNameTagVisibility(Team.Visibility.ALWAYS);
            scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
        } else if (team != null) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName(), team);
        }
    }

    /** Whether {@code player} cannot take damage: enabled in config and currently vanished. */
    public static boolean isInvulnerable(ServerPlayer player) {
        return SirConfig.get().vanishInvulnerable && isVanished(player);
    }

    /** Whether {@code player} should make no step sounds: enabled in config and currently vanished. */
    public static boolean isSilent(ServerPlayer player) {
        return SirConfig.get().vanishSilentSteps && isVanished(player);
    }
}
