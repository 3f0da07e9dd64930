// Stand-in for Minecraft's net.minecraft.server.waypoints.ServerWaypointManager: the waypoint links between players of a level (who sees whose locator dot).
package net.minecraft.server.waypoints;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.waypoints.WaypointTransmitter;

public class ServerWaypointManager {
    /** For each receiver, its connection to each source player. */
    private final Map<ServerPlayer, Map<ServerPlayer, WaypointTransmitter.Connection>> connections = new HashMap<>();

    /** Rebuilds the player's links with every other player of its level, both ways. */
    public void remakeConnections(ServerPlayer player) {
        for (ServerPlayer other : player.level().players()) {
            if (other != player) {
                link(other, player);
                link(player, other);
            }
        }
    }

    private void link(ServerPlayer source, ServerPlayer receiver) {
        Map<ServerPlayer, WaypointTransmitter.Connection> links = connections.computeIfAbsent(receiver, key -> new HashMap<>());
        Optional<WaypointTransmitter.Connection> connection = source.makeWaypointConnectionWith(receiver);
        if (connection.isPresent()) {
            links.put(source, connection.get());
        } else {
            links.remove(source);
        }
    }
}
