// Stand-in for Minecraft's net.minecraft.world.waypoints.WaypointTransmitter: something shown as a waypoint on other players' locator bar.
package net.minecraft.world.waypoints;

import net.minecraft.server.level.ServerPlayer;

public interface WaypointTransmitter {
    /** A live link from a transmitter to the player receiving its waypoint. */
    record Connection(WaypointTransmitter transmitter, ServerPlayer receiver) {
    }
}
