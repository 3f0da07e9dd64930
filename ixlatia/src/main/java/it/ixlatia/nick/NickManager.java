package it.ixlatia.nick;

import com.mojang.authlib.GameProfile;

import it.ixlatia.store.SirState;
import it.ixlatia.util.ChatColours;
import it.ixlatia.util.ProfileCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Player nicks: stored in {@link SirState}, published through the tab list entries (see
 * {@link #profileFor}).
 */
public final class NickManager {

    /** Players refreshed since the last tick, to be moved in their chunk map on the next one
     * (see {@link #tick}). */
    private static final Set<UUID> PENDING_RESPAWN = new HashSet<>();

    private NickManager() {}

    public static boolean hasNick(UUID uuid) {
        return SirState.nick(uuid) != null;
    }

    /** Plain text of the nick, {@code null} without nick. */
    @Nullable
    public static String plainNick(UUID uuid) {
        SirState.StoredNick stored = SirState.nick(uuid);
        return stored == null ? null : stored.name;
    }

    /** Nick as a {@link Component} in its colour, {@code null} without nick. */
    @Nullable
    public static MutableComponent nickComponent(UUID uuid) {
        SirState.StoredNick stored = SirState.nick(uuid);
        if (stored == null) {
            return null;
        }
        return Component.literal(stored.name).withStyle(colourOf(stored));
    }

    /** The colour the nick is written with; white when the stored one is not a valid colour. */
    public static ChatFormatting colourOf(SirState.StoredNick stored) {
        ChatFormatting colour = ChatColours.parse(stored.colour);
        return colour == null ? ChatFormatting.WHITE : colour;
    }

    /** Applies (or removes, with {@code name} = {@code null}) the nick and republishes the player. */
    public static void set(ServerPlayer player, @Nullable String name, @Nullable ChatFormatting colour) {
        // A null name removes the nick; the colour is then not used.
        if (name == null) {
            SirState.setNick(player.getUUID(), null);
        } else {
            SirState.setNick(player.getUUID(), new SirState.StoredNick(name,
                    ChatColours.name(colour == null ? ChatFormatting.WHITE : colour)));
        }
        refresh(player);
    }

    /**
     * Republishes the player: removes and re-adds them in every player's tab list, then queues
     * them for {@link #tick}.
     */
    public static void refresh(ServerPlayer player) {
        // Without a server there is nobody to republish to, and the player is not queued either.
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // Removing before re-adding makes clients drop the old entry, so the new profile and
            // name are taken up.
            viewer.connection.send(new ClientboundPlayerInfoRemovePacket(List.of(player.getUUID())));
            viewer.connection.send(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player)));
        }
        // The set is shared with tick and isRespawning, so every access holds its lock.
        synchronized (PENDING_RESPAWN) {
            PENDING_RESPAWN.add(player.getUUID());
        }
    }

    /** Whether the player was refreshed and is still waiting for {@link #tick}. */
    public static boolean isRespawning(UUID uuid) {
        synchronized (PENDING_RESPAWN) {
            return PENDING_RESPAWN.contains(uuid);
        }
    }

    /**
     * Completes the refresh: every queued player still online is moved in place through
     * {@code ChunkMap#move}.
     */
    public static void tick(MinecraftServer server) {
        Set<UUID> waiting;
        synchronized (PENDING_RESPAWN) {
            if (PENDING_RESPAWN.isEmpty()) {
                return;
            }
            // A copy is taken and the set cleared under the lock, so players queued while the loop
            // runs wait for the next tick.
            waiting = Set.copyOf(PENDING_RESPAWN);
            PENDING_RESPAWN.clear();
        }
        for (UUID uuid : waiting) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Players who logged out since being queued are skipped.
            if (player != null) {
                player.level().getChunkSource().chunkMap.move(player);
            }
        }
    }

    /** GameProfile that the tab list entries are serialized with: renamed to the nick when the
     * player has a non-empty one, the real profile otherwise. */
    public static GameProfile profileFor(ServerPlayer player) {
        String nick = plainNick(player.getUUID());
        GameProfile real = player.getGameProfile();
        // An empty nick is treated like no nick, so no profile with an empty name is ever made.
        if (nick == null || nick.isEmpty()) {
            return real;
        }
        return ProfileCompat.renamed(real, nick);
    }
}
