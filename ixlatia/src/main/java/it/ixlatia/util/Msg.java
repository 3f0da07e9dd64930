/*
 * Builds the mod's chat and on-screen messages and sends them to players. The info, ok and warn
 * methods each put the shared gold PREFIX before a colored body, for callers to send. The title
 * and action-bar helpers write packets straight to a player's connection, and titleAll repeats
 * title for each player in a list. The clock method formats a seconds count as mm:ss for display.
 */
package it.ixlatia.util;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;

/** Message helpers: prefixed chat lines + small title/action-bar senders. */
public final class Msg {

    private Msg() {}

    /**
     * Shared by info, ok and warn, so changing it changes the label on all three.
     */
    public static final Component PREFIX = Component
            .literal("[Sir Mod] ").withStyle(ChatFormatting.GOLD); // gold

    public static MutableComponent info(String text) {
        // The prefix and body are separate children of an empty root, so the gold style does not
        // carry into the body; only the body color differs between these three methods.
        return Component.empty()
                .append(PREFIX)
                .append(Component.literal(text).withStyle(ChatFormatting.WHITE));
    }

    public static MutableComponent ok(String text) {
        return Component.empty()
                .append(PREFIX)
                .append(Component.literal(text).withStyle(ChatFormatting.GREEN));
    }

    public static MutableComponent warn(String text) {
        return Component.empty()
                .append(PREFIX)
                .append(Component.literal(text).withStyle(ChatFormatting.RED));
    }

    /** One-shot ActionBar line (auto-clears). */
    public static void actionBar(ServerPlayer player, Component text) {
        player.connection.send(new ClientboundSetActionBarTextPacket(text));
    }

    /** Full title sequence with explicit timings (ticks). */
    public static void title(ServerPlayer player, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        // The timings go out first and the title text last; the subtitle is sent before the title.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        // With a null subtitle no subtitle packet is sent at all.
        if (subtitle != null) {
            player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        }
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    /** Broadcast the same title to a list of players. */
    public static void titleAll(List<ServerPlayer> players, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        // An empty list sends nothing.
        for (ServerPlayer player : players) {
            title(player, title, subtitle, fadeIn, stay, fadeOut);
        }
    }

    /** Plain broadcast (top-level chat line). */
    public static void broadcast(MinecraftServer server, Component text) {
        // False marks this as a chat line rather than an action-bar overlay.
        server.getPlayerList().broadcastSystemMessage(text, false);
    }

    /** Format seconds as {@code mm:ss}. */
    public static String clock(int totalSeconds) {
        // Negative input becomes 0, giving "00:00". Minutes do not roll into hours: 125 gives
        // "02:05" and 3600 gives "60:00".
        int safe = Math.max(0, totalSeconds);
        return String.format("%02d:%02d", safe / 60, safe % 60);
    }
}
