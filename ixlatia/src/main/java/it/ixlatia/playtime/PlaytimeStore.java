package it.ixlatia.playtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.ixlatia.IxlaTia;
import it.ixlatia.util.AtomicFiles;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.Nullable;

/**
 * Hourly buckets of playing time. Every second a player is online is added to
 * the bucket of its hour, so daily/monthly/yearly totals are obtained by
 * summing the buckets whose key starts with the right prefix.
 *
 * Persisted in config/ixlatia/playtime.json, together with the first start
 * date and the last day imported from vanilla statistics.
 */
public final class PlaytimeStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** playtime: UUID -> (bucket aaaa-mm-gg-hh -> seconds). */
    private static final Map<UUID, Map<String, Long>> BUCKETS = new ConcurrentHashMap<>();

    private static Path file;
    private static volatile boolean dirty;

    /** Last day imported from vanilla statistics (null = never imported). */
    private @Nullable static volatile LocalDate importedThrough;

    /** First start timestamp (set on load when missing). */
    private @Nullable static volatile String firstStart;

    private PlaytimeStore() {
    }

    private static final class Data {
        Map<UUID, Map<String, Long>> ore = new HashMap<>();
        String primoAvvio;
        String importatoFinoA;
    }

    /** First start timestamp, or "-" if not known. */
    public static String firstStart() {
        return firstStart == null ? "-" : firstStart;
    }

    /** First start as a date-time (fallback: now, if missing or unparsable). */
    public static LocalDateTime firstStartDateTime() {
        if (firstStart == null)
            return LocalDateTime.now();
        try {
            return LocalDateTime.parse(firstStart, TIMESTAMP);
        } catch (Exception e) {
            return LocalDateTime.now();
        }
    }

    /** Push back the boot time (e.g. to the world creation): only if earlier. */
    public static void extendFirstStartTo(LocalDateTime candidate) {
        // If firstStart is missing or unparsable, the comparison is made against now, so any past
        // candidate replaces it.
        if (candidate.isBefore(firstStartDateTime())) {
            firstStart = candidate.format(TIMESTAMP);
            dirty = true;
        }
    }

    /** Last day imported from vanilla statistics, if ever performed. */
    public static @Nullable LocalDate importedThrough() {
        return importedThrough;
    }

    /**
     * Frontier of vanilla statistics import: only forward (an older
     * import must not throw players into the buckets again).
     */
    public static void setImportedThrough(LocalDate day) {
        // Equal or earlier days are ignored, so the frontier only moves forward.
        if (importedThrough == null || day.isAfter(importedThrough)) {
            importedThrough = day;
            dirty = true;
        }
    }

    /**
     * Test snapshot of the global state (firstStart and importedThrough):
     * allows tests to save and restore the real data.
     */
    public record TestSnapshot(@Nullable String firstStart, @Nullable LocalDate importedThrough) {
    }

    public static TestSnapshot snapshotForTest() {
        return new TestSnapshot(firstStart, importedThrough);
    }

    public static void restoreForTest(TestSnapshot snapshot) {
        firstStart = snapshot.firstStart();
        importedThrough = snapshot.importedThrough();
        dirty = true;
    }

    /** Bucket of the hour: aaaa-mm-gg-hh. */
    public static String hourKey(LocalDateTime when) {
        return String.format("%04d-%02d-%02d-%02d",
                when.getYear(), when.getMonthValue(), when.getDayOfMonth(), when.getHour());
    }

    /** Adds playtime to the bucket of the given time (usually: now). */
    public static void add(UUID player, LocalDateTime when, long seconds) {
        // Zero or negative amounts are dropped, so no empty bucket is ever created.
        if (seconds <= 0L)
            return;
        // Inner maps are concurrent, so the tick thread can merge while a save copies the map.
        BUCKETS.computeIfAbsent(player, u -> new ConcurrentHashMap<>())
                .merge(hourKey(when), seconds, Long::sum);
        dirty = true;
    }

    /**
     * Adds a continuous session [start, end) to the buckets, cutting it on the
     * hourly boundaries: a session that spans an hour change is distributed
     * over the right buckets.
     */
    public static void addSession(UUID player, LocalDateTime start, LocalDateTime end) {
        if (!end.isAfter(start))
            return;
        LocalDateTime cursor = start;
        while (cursor.isBefore(end)) {
            // The slice ends at the next full hour or at the session end, whichever comes first.
            // Example: 10:59:30 to 11:00:45 gives 30 s in hour 10 and 45 s in hour 11.
            LocalDateTime nextHour = cursor.truncatedTo(ChronoUnit.HOURS).plusHours(1);
            LocalDateTime sliceEnd = nextHour.isBefore(end) ? nextHour : end;
            // Each slice is added under the hour of its start, which is always inside that slice's
            // hour.
            add(player, cursor, Duration.between(cursor, sliceEnd).getSeconds());
            cursor = sliceEnd;
        }
    }

    /** UUIDs that have recorded play time. */
    public static List<UUID> players() {
        return new ArrayList<>(BUCKETS.keySet());
    }

    /** GameTest: erases all recorded play time of a player. */
    public static void forgetForTest(UUID player) {
        if (BUCKETS.remove(player) != null)
            dirty = true;
    }

    /** Total seconds with bucket starting with {@code prefix}. */
    public static long total(UUID player, String prefix) {
        return totalIn(BUCKETS.get(player), prefix);
    }

    /** Sum on a map of buckets. */
    public static long totalIn(@Nullable Map<String, Long> hours, String prefix) {
        if (hours == null)
            return 0L;
        long sum = 0L;
        for (Map.Entry<String, Long> e : hours.entrySet())
            if (e.getKey().startsWith(prefix))
                sum += e.getValue();
        return sum;
    }

    /** Sub-buckets of {@code prefix}, one level deep ("" → aaaa; aaaa → aaaa-mm; aaaa-mm-gg → hh). */
    public static Map<String, Long> breakdown(UUID player, String prefix) {
        return breakdownIn(BUCKETS.get(player), prefix);
    }

    /** Breakdown on a map of buckets. */
    public static Map<String, Long> breakdownIn(@Nullable Map<String, Long> hours, String prefix) {
        Map<String, Long> result = new TreeMap<>();
        if (hours == null)
            return result;
        // Each level adds "-" plus two digits, so the next prefix is 3 characters longer; the
        // empty prefix jumps straight to the 4-digit year. Example: "2024-05" (7) gives 10, i.e.
        // "2024-05-17".
        int nextLength = prefix.isEmpty() ? 4 : prefix.length() + 3;
        // An hour key is already 13 characters long, so it has no sub-level and the result stays
        // empty.
        if (nextLength > "aaaa-mm-gg-hh".length())
            return result;
        for (Map.Entry<String, Long> e : hours.entrySet()) {
            String key = e.getKey();
            // Keys shorter than the next level are skipped, so a malformed or truncated key cannot
            // make substring throw.
            if (key.startsWith(prefix) && key.length() >= nextLength)
                result.merge(key.substring(0, nextLength), e.getValue(), Long::sum);
        }
        return result;
    }

    public static void load() {
        file = FabricLoader.getInstance().getConfigDir().resolve("ixlatia").resolve("playtime.json");
        // Loading resets all state first, so a failed or partial read leaves empty data rather
        // than stale values.
        BUCKETS.clear();
        importedThrough = null;
        firstStart = null;
        try {
            Files.createDirectories(file.getParent());
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    Data data = GSON.fromJson(reader, Data.class);
                    if (data != null) {
                        if (data.ore != null)
                            data.ore.forEach((uuid, hours) -> BUCKETS.put(uuid, new ConcurrentHashMap<>(hours)));
                        firstStart = data.primoAvvio;
                        if (data.importatoFinoA != null)
                            importedThrough = LocalDate.parse(data.importatoFinoA);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            IxlaTia.LOGGER.error("Impossibile leggere playtime.json", e);
            // The history that could not be read is not overwritten: with no path, save writes nothing.
            file = null;
        }
        // This also runs after a read error, so firstStart is never null after load.
        if (firstStart == null) {
            firstStart = LocalDateTime.now().format(TIMESTAMP);
            dirty = true;
        }
    }

    /**
     * Synchronized so two saves cannot interleave. The snapshot copies each inner map, so
     * serialization does not iterate live data.
     */
    public static synchronized void save() {
        if (file == null || !dirty)
            return;
        // Cleared before the copy, so seconds added while it is written leave it set for the next save.
        dirty = false;
        Data data = new Data();
        BUCKETS.forEach((uuid, hours) -> data.ore.put(uuid, new HashMap<>(hours)));
        data.primoAvvio = firstStart;
        data.importatoFinoA = importedThrough == null ? null : importedThrough.toString();
        try {
            AtomicFiles.writeUtf8(file, GSON.toJson(data));
        } catch (IOException e) {
            IxlaTia.LOGGER.error("Impossibile salvare playtime.json", e);
            // A failed save sets the dirty flag again, so it is retried at the next interval.
            dirty = true;
        }
    }

    /** Human format of a duration: "2 giorni 5 ore" or "5 ore 13 minuti". */
    public static String format(long seconds) {
        if (seconds <= 0L)
            return "mai";
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0)
            sb.append(days).append(days == 1 ? " giorno " : " giorni ");
        if (hours > 0)
            sb.append(hours).append(hours == 1 ? " ora " : " ore ");
        // Minutes are dropped once there are days. Example: 90061 s gives "1 giorno 1 ora".
        if (minutes > 0 && days == 0)
            sb.append(minutes).append(minutes == 1 ? " minuto " : " minuti ");
        // Seconds are shown only when no larger unit is present. Example: 45 gives "45 secondi".
        if (sb.isEmpty())
            sb.append(rest).append(rest == 1 ? " secondo" : " secondi");
        return sb.toString().trim();
    }

    /** Exact digital time: "1g 03:05:09" or "02:18:44". */
    public static String formatExact(long seconds) {
        if (seconds < 0)
            seconds = 0;
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return days > 0 ? String.format("%dg %02d:%02d:%02d", days, hours, minutes, secs)
                : String.format("%02d:%02d:%02d", hours, minutes, secs);
    }
}
