package it.ixlatia.playtime;

import it.ixlatia.IxlaTia;
import it.ixlatia.spy.OfflineSpy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;

/**
 * Vanilla statistics on played time: the field
 * minecraft:custom/minecraft:play_time of the json of each player in
 * world/stats/&lt;uuid&gt;.json.
 *
 * The field is read with vanilla's own parsing (ServerStatsCounter), not by
 * hand. Offline results are cached for 30 seconds to limit disk reads.
 */
public final class VanillaPlaytime {

    private static final long CACHE_MILLIS = 30_000L;

    private record Cached(long seconds, long readAt) {
    }

    private static final Map<UUID, Cached> CACHE = new ConcurrentHashMap<>();
    private static String worldCreated;

    private VanillaPlaytime() {
    }

    /** Total play time in seconds, 0 if never played (or file missing). */
    public static long totalSeconds(MinecraftServer server, UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null)
            return server.getPlayerList().getPlayerStats(online).getValue(Stats.CUSTOM, Stats.PLAY_TIME) / 20L;
        Cached cached = CACHE.get(uuid);
        long now = System.currentTimeMillis();
        // Offline reads are reused for 30 s. A failed read is cached as 0 for the same window.
        if (cached != null && now - cached.readAt() < CACHE_MILLIS)
            return cached.seconds();
        long seconds = readFromDisk(server, uuid);
        CACHE.put(uuid, new Cached(seconds, now));
        return seconds;
    }

    private static long readFromDisk(MinecraftServer server, UUID uuid) {
        try {
            Path file = statsDir(server).resolve(uuid + ".json");
            if (!Files.isRegularFile(file))
                return 0L;
            // Vanilla's own parser is used, so the file format is handled the same way the server
            // handles it.
            ServerStatsCounter counter = new ServerStatsCounter(server, file);
            return counter.getValue(Stats.CUSTOM, Stats.PLAY_TIME) / 20L;
        } catch (Exception e) {
            IxlaTia.LOGGER.error("Impossibile leggere le statistiche di {}", uuid, e);
            return 0L;
        }
    }

    private static Path statsDir(MinecraftServer server) {
        // playerdata dir = <level>/playerdata → the stats are in the parallel "stats".
        return OfflineSpy.playerDataDir(server).getParent().resolve("stats");
    }

    /** World creation date (cached). */
    public static String worldCreated(MinecraftServer server) {
        if (worldCreated != null)
            return worldCreated;
        try {
            // The world directory is the one that holds playerdata.
            Path worldDir = OfflineSpy.playerDataDir(server).getParent();
            BasicFileAttributes attributes = Files.readAttributes(worldDir, BasicFileAttributes.class);
            // Creation time comes from the filesystem and uses its fallback when the filesystem
            // does not record it. The system zone is used to match the local timestamps elsewhere.
            LocalDateTime created = LocalDateTime.ofInstant(attributes.creationTime().toInstant(),
                    ZoneId.systemDefault());
            worldCreated = created.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
        } catch (Exception e) {
            // The fallback text is also cached, so a failure is not retried until restart.
            worldCreated = "data sconosciuta";
        }
        return worldCreated;
    }
}
