// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; records and prints what is sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Every packet sent, in order. */
    public final List<Packet<?>> sent = new ArrayList<>();
    /** The printed line of every text-bearing packet, e.g. "[to Steve] [title] Via!". */
    public final List<String> lines = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        String text = switch (packet) {
            case ClientboundSystemChatPacket chat -> (chat.overlay() ? "[action bar] " : "") + chat.content().getString();
            case ClientboundSetActionBarTextPacket bar -> "[action bar] " + bar.text().getString();
            case ClientboundSetTitleTextPacket title -> "[title] " + title.text().getString();
            case ClientboundSetSubtitleTextPacket subtitle -> "[subtitle] " + subtitle.text().getString();
            default -> null;
        };
        if (text != null) {
            String line = "[to " + player.getGameProfile().name() + "] " + text;
            lines.add(line);
            System.out.println(line);
        }
    }
}
