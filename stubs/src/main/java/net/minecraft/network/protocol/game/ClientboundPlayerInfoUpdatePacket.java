// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket: adds or updates tab-list entries.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public record ClientboundPlayerInfoUpdatePacket(List<Entry> entries) implements Packet<Object> {
    /** A packet adding each player with its profile, listed, with its tab-list name. */
    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        // Carries no actions, game mode or latency, unlike Minecraft's packet.
        return new ClientboundPlayerInfoUpdatePacket(players.stream().map(Entry::new).toList());
    }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, @Nullable Component displayName) {
        Entry(ServerPlayer player) {
            this(player.getUUID(), player.getGameProfile(), true, player.getTabListDisplayName());
        }
    }
}
