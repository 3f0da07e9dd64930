// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap: which players each player is tracked by (told about), recomputed when a player moves.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ChunkMap {
    private final ServerLevel level;
    /** For each player, the players whose clients currently track it. */
    private final Map<ServerPlayer, Set<ServerPlayer>> seenBy = new HashMap<>();

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Re-evaluates tracking both ways between the player and every other player of the level. */
    public void move(ServerPlayer player) {
        for (ServerPlayer other : level.players()) {
            if (other != player) {
                updatePlayer(player, other);
                updatePlayer(other, player);
            }
        }
    }

    private void updatePlayer(ServerPlayer tracked, ServerPlayer viewer) {
        Set<ServerPlayer> viewers = seenBy.computeIfAbsent(tracked, key -> new HashSet<>());
        // Distance is ignored. Minecraft also requires the viewer to be within range.
        if (tracked.broadcastToPlayer(viewer)) {
            viewers.add(viewer);
        } else {
            viewers.remove(viewer);
        }
    }
}
