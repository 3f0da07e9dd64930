// Stand-in for Minecraft's net.minecraft.network.protocol.status.ServerStatus: the server-list status (here its player part).
package net.minecraft.network.protocol.status;

import java.util.List;

import net.minecraft.server.players.NameAndId;

public final class ServerStatus {
    private ServerStatus() {
    }

    /** Max players, players online, and the sample of names shown on hover. */
    public record Players(int max, int online, List<NameAndId> sample) {
    }
}
