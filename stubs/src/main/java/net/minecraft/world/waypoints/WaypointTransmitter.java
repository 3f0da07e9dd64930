// Stand-in for Minecraft's net.minecraft.world.waypoints.WaypointTransmitter: something shown as a waypoint on other players' locator bar.
package net.minecraft.world.waypoints;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public interface WaypointTransmitter {
    Optional<Connection> makeWaypointConnectionWith(ServerPlayer receiver);

    /** A live link from a transmitter to the player receiving its waypoint. */
    record Connection(WaypointTransmitter transmitter, ServerPlayer receiver) {
    }
}
