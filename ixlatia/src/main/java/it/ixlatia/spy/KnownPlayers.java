package it.ixlatia.spy;

import it.ixlatia.IxlaTia;
import it.ixlatia.util.ProfileCompat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Elenco di tutti i giocatori conosciuti, online oppure no. Si uniscono i
 * giocatori online adesso e i file della cartella playerdata, in ordine
 * alfabetico. L'elenco resta in cache per qualche secondo.
 */
public final class KnownPlayers {
    /**
     * The list is rebuilt at most once every five seconds; an empty list is never served from the
     * cache, so with no known players every call rereads the folder.
     */
    private static final long CACHE_MILLIS = 5_000L;
    private static List<KnownPlayer> cached = List.of();
    private static long cachedAt;

    private KnownPlayers() {
    }

    public static synchronized List<KnownPlayer> all(MinecraftServer server) {
        long now = System.currentTimeMillis();
        if (!cached.isEmpty() && now - cachedAt < CACHE_MILLIS) {
            return cached;
        }
        // Online players go in first, so their live name wins over a playerdata file with the same
        // UUID, which computeIfAbsent then skips.
        Map<UUID, KnownPlayer> found = new LinkedHashMap<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            found.put(player.getUUID(), ProfileCompat.identity(player));
        }
        Path dir = OfflineSpy.playerDataDir(server);
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                // Only names ending in ".dat" are read; backup files ending in ".dat_old" and
                // temporary files are ignored.
                files.filter(path -> path.getFileName().toString().endsWith(".dat"))
                        .forEach(path -> {
                            String fileName = path.getFileName().toString();
                            String raw = fileName.substring(0, fileName.length() - ".dat".length());
                            try {
                                UUID uuid = UUID.fromString(raw);
                                // The name is resolved only for UUIDs not seen yet, so a player
                                // with several files is looked up once.
                                found.computeIfAbsent(uuid, id -> resolve(server, id));
                            } catch (IllegalArgumentException ignored) {
                                // non e' il file di un giocatore
                            }
                        });
            } catch (Exception error) {
                IxlaTia.LOGGER.error("Impossibile leggere la cartella playerdata", error);
            }
        }
        List<KnownPlayer> result = new ArrayList<>(found.values());
        // Sorting ignores case through the ROOT locale, so the order does not depend on the
        // server's language.
        result.sort(Comparator.comparing(entry -> entry.name().toLowerCase(Locale.ROOT)));
        // The cached list cannot be modified, so callers can share it without copying.
        cached = List.copyOf(result);
        cachedAt = now;
        return cached;
    }

    private static KnownPlayer resolve(MinecraftServer server, UUID uuid) {
        // With no cached profile the raw UUID text becomes the name, so every entry always has a
        // name to show.
        return ProfileCompat.cached(server, uuid)
                .orElseGet(() -> new KnownPlayer(uuid, uuid.toString()));
    }

    /**
     * Trova un giocatore conosciuto per nome, con tolleranza per le maiuscole o
     * l'uuid grezzo. Se c'e' piu' d'uno con lo stesso nome, prende il primo.
     */
    public static Optional<KnownPlayer> byName(MinecraftServer server, String name) {
        ServerPlayer online = ProfileCompat.onlineByName(server, name);
        if (online != null) {
            return Optional.of(ProfileCompat.identity(online));
        }
        Optional<KnownPlayer> cachedName = ProfileCompat.cached(server, name);
        if (cachedName.isPresent()) {
            return cachedName;
        }
        // This scans the whole cached list and can trigger a reread of the folder, so it comes
        // only after the cheaper lookups have failed.
        for (KnownPlayer candidate : all(server)) {
            if (candidate.name().equalsIgnoreCase(name)) {
                return Optional.of(candidate);
            }
        }
        try {
            // Anche un UUID grezzo funziona.
            UUID uuid = UUID.fromString(name);
            // A well-formed UUID is accepted even if no file exists for it; the load step then
            // decides whether there is anything to open.
            return Optional.of(resolve(server, uuid));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Butta via la cache: l'elenco si aggiorna dal disco al prossimo giro
     * invece di aspettare che scada.
     */
    public static synchronized void invalidate() {
        // An empty list never counts as cached, so the next call to all rereads the folder.
        cached = List.of();
    }
}
