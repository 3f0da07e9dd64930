// Stand-in for Fabric API's PacketSender: passed to join listeners (the stand-in server passes null).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
