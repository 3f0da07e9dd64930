// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a message sent over a connection; T is the side that handles it.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
