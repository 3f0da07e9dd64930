// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: a level's chunk source, here only the holder of its chunk map.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(level);
    }
}
