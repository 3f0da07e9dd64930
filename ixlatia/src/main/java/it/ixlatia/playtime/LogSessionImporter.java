package it.ixlatia.playtime;

import it.ixlatia.IxlaTia;
import it.ixlatia.spy.KnownPlayer;
import it.ixlatia.spy.KnownPlayers;
import it.ixlatia.util.ProfileCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Builds play sessions from the player joins/leaves recorded in the server log,
 * plus the server's own "stopping" lines, which close every session still open.
 *
 * It reads the rotated archives logs/YYYY-MM-DD-N.log and logs/YYYY-MM-DD-N.log.gz
 * in date and index order, only for days before today and after the last day
 * already imported.
 *
 * Known limits, inevitable reading a text log:
 *   - matching is by NAME (the log has no UUID): two distinct accounts with
 *     the same name cannot be told apart.
 *   - a join never closed by a leave or a stop is closed at the last
 *     timestamp seen in the imported files.
 */
public final class LogSessionImporter {

    /**
     * Only files of the form "YYYY-MM-DD-N.log"/"YYYY-MM-DD-N.log.gz" (rotated
     * archives); "latest.log" does not match and is always skipped.
     */
    private static final Pattern ROTATED_FILE = Pattern.compile(
            "^(\\d{4}-\\d{2}-\\d{2})-(\\d+)\\.log(\\.gz)?$");

    /** "[HH:MM:SS]" at the very start of the line. */
    private static final Pattern TIME_PREFIX = Pattern.compile("^\\[(\\d{1,2}):(\\d{2}):(\\d{2})]");

    private LogSessionImporter() {
    }

    /**
     * earliestFound is null when no session was added; unresolvedNames counts sessions dropped
     * because their name had no UUID.
     */
    public record Result(int filesRead, int sessionsFound, long secondsAdded,
                         @Nullable LocalDateTime earliestFound, int unresolvedNames) {
        public boolean foundAnything() {
            return sessionsFound > 0;
        }
    }

    /*
     * Tracks the joins still open (by player name) and the totals of the
     * sessions written to PlaytimeStore.
     */
    private static final class Accumulator {
        /**
         * Keys are names exactly as logged, case-sensitive, while lookup in the name resolver is
         * case-insensitive.
         */
        private final Map<String, LocalDateTime> open = new HashMap<>();

        private int sessionsFound;
        private int unresolvedNames;
        private long secondsAdded;
        @Nullable
        private LocalDateTime earliest;

        /**
         * Adds the session to PlaytimeStore if it has a positive length and the
         * name resolves to a UUID; names that can't be resolved are only counted.
         */
        void close(Function<String, Optional<UUID>> nameResolver, String name, LocalDateTime start, LocalDateTime end) {
            // Zero or negative lengths (equal times, or a clock that went back) are dropped
            // without being counted.
            if (!end.isAfter(start)) {
                return;
            }

            Optional<UUID> id = nameResolver.apply(name);
            if (id.isEmpty()) {
                unresolvedNames++;
                return;
            }

            PlaytimeStore.addSession(id.get(), start, end);
            sessionsFound++;
            secondsAdded += Duration.between(start, end).getSeconds();
            // Keeps the earliest start across all added sessions, for extendFirstStartTo.
            earliest = earliest == null || start.isBefore(earliest) ? start : earliest;
        }

        void closeAllOpen(Function<String, Optional<UUID>> nameResolver, LocalDateTime at) {
            open.forEach((name, start) -> close(nameResolver, name, start, at));
            // Cleared after iterating, since close does not touch the open map.
            open.clear();
        }
    }

    /** Builds the name->UUID map from every known player (history + currently online). */
    public static Map<String, UUID> snapshotNames(MinecraftServer server) {
        Map<String, UUID> names = new HashMap<>();
        for (KnownPlayer p : KnownPlayers.all(server)) {
            // Keys are lowercased so a log name matches whatever case it was logged with; a later
            // entry with the same name overwrites an earlier one.
            names.put(p.name().toLowerCase(Locale.ROOT), p.id());
        }
        // Online players override names from history.
        server.getPlayerList().getPlayers()
                .forEach(player -> names.put(ProfileCompat.name(player).toLowerCase(Locale.ROOT), player.getUUID()));
        // Immutable copy, so run(Map) can read it from another thread while the server changes.
        return Map.copyOf(names);
    }

    /** Convenience overload: reads upfront, use run(Map) if off-thread and the server could move. */
    public static Result run(MinecraftServer server) {
        return run(snapshotNames(server));
    }

    public static Result run(Map<String, UUID> knownNames) {
        Path logsDir = FabricLoader.getInstance().getGameDir().resolve("logs");
        return run(logsDir, name -> Optional.ofNullable(knownNames.get(name.toLowerCase(Locale.ROOT))));
    }

    /**
     * Core import: the name resolver is injected, no dependency on a live server.
     */
    public static synchronized Result run(Path logsDir, Function<String, Optional<UUID>> nameResolver) {
        if (!Files.isDirectory(logsDir)) {
            return new Result(0, 0, 0L, null, 0);
        }

        LocalDate today = LocalDate.now();
        // null means nothing was imported yet, so every archive before today qualifies.
        LocalDate since = PlaytimeStore.importedThrough();
        List<LogFile> files = findLogFiles(logsDir, since, today);
        if (files.isEmpty()) {
            return new Result(0, 0, 0L, null, 0);
        }

        Accumulator acc = new Accumulator();
        LocalDateTime lastSeen = null;
        // Starts at the previous mark, so an empty read or read failure never moves the mark
        // backwards.
        LocalDate latestFileDate = since;

        for (LogFile logFile : files) {
            for (LogLine parsed : readLines(logFile.path())) {
                // The file's date plus the line's time: a session crossing midnight within one
                // file gets an end before its start and is dropped by close.
                LocalDateTime when = LocalDateTime.of(logFile.date(), parsed.time());
                lastSeen = when;

                if (parsed.serverStopping()) {
                    // Server stopping: close the still-open joins at stop time.
                    acc.closeAllOpen(nameResolver, when);
                    continue;
                }

                if (parsed.name() == null) {
                    continue;
                }

                if (parsed.joined()) {
                    // Keyed by the exact logged name; a join replaces any still-open join for the
                    // same name.
                    LocalDateTime previous = acc.open.put(parsed.name(), when);
                    if (previous != null) {
                        // Same player joining twice without a leave in between:
                        // the earlier join ends here.
                        acc.close(nameResolver, parsed.name(), previous, when);
                    }
                } else {
                    LocalDateTime start = acc.open.remove(parsed.name());
                    if (start != null) {
                        acc.close(nameResolver, parsed.name(), start, when);
                    }
                    // else: leave with no visible join — ignored.
                }
            }
            // Advanced even if reading this file failed, so files that failed to read are not
            // retried on a later run.
            latestFileDate = logFile.date();
        }

        if (lastSeen != null) {
            // Joins never closed end at the last timestamp seen.
            acc.closeAllOpen(nameResolver, lastSeen);
        }

        if (latestFileDate != null) {
            // Set even when no session was found, so these days are never read again.
            PlaytimeStore.setImportedThrough(latestFileDate);
        }

        if (acc.earliest != null) {
            PlaytimeStore.extendFirstStartTo(acc.earliest);
        }

        return new Result(files.size(), acc.sessionsFound, acc.secondsAdded, acc.earliest, acc.unresolvedNames);
    }

    private record LogFile(Path path, LocalDate date, int index) {
    }

    private static List<LogFile> findLogFiles(Path logsDir, @Nullable LocalDate since, LocalDate today) {
        List<LogFile> result = new ArrayList<>();
        // Files.walk also descends into subdirectories; only regular files whose
        // name matches ROTATED_FILE are taken.
        try (Stream<Path> walk = Files.walk(logsDir)) {
            walk.filter(Files::isRegularFile).forEach(path -> {
                Matcher matcher = ROTATED_FILE.matcher(path.getFileName().toString());
                if (!matcher.matches()) {
                    // latest.log intentionally skipped (see ROTATED_FILE).
                    return;
                }
                // The regex only checks digit shapes; an impossible date such as 2024-13-40 throws
                // DateTimeParseException out of run.
                LocalDate date = LocalDate.parse(matcher.group(1));
                // Only days before today, strictly after the last date already
                // processed (continuation).
                if (!date.isBefore(today)) {
                    return;
                }
                // Strictly after since: the last imported day is not re-read, which prevents
                // sessions being added twice.
                if (since != null && !date.isAfter(since)) {
                    return;
                }
                result.add(new LogFile(path, date, Integer.parseInt(matcher.group(2))));
            });
        } catch (IOException e) {
            IxlaTia.LOGGER.error("Impossibile leggere la cartella logs per l'importazione", e);
        }

        // Date then numeric index, so day-N archives come in order of N (2 before 10) rather than
        // by name.
        result.sort(Comparator.comparing(LogFile::date).thenComparingInt(LogFile::index));
        return result;
    }

    private record LogLine(LocalTime time, @Nullable String name, boolean joined, boolean serverStopping) {
    }

    private static List<LogLine> readLines(Path path) {
        List<LogLine> lines = new ArrayList<>();
        // Files ending in .gz are decompressed; others are read as plain UTF-8 text.
        try (InputStream raw = Files.newInputStream(path);
             InputStream decompressed = path.toString().endsWith(".gz") ? new GZIPInputStream(raw) : raw;
             BufferedReader reader = new BufferedReader(new InputStreamReader(decompressed, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                LogLine parsed = parseLine(line);
                if (parsed != null) {
                    lines.add(parsed);
                }
            }
        } catch (IOException e) {
            // A read failure keeps whatever lines were parsed before it and lets the import go on.
            IxlaTia.LOGGER.error("Impossibile leggere il file di log {}", path, e);
        }
        return lines;
    }

    @Nullable
    private static LogLine parseLine(String rawLine) {
        Matcher timeMatcher = TIME_PREFIX.matcher(rawLine);
        if (!timeMatcher.find()) {
            return null;
        }

        LocalTime time;
        try {
            // Two-digit fields can still be out of range, like 25:61:00; LocalTime rejects them
            // and the line is skipped.
            time = LocalTime.of(
                    Integer.parseInt(timeMatcher.group(1)),
                    Integer.parseInt(timeMatcher.group(2)),
                    Integer.parseInt(timeMatcher.group(3)));
        } catch (Exception e) {
            return null;
        }

        // The actual message is the part after the LAST "]: " on the line;
        // everything before is "[time] [thread/level]" and possibly other tags.
        int lastTag = rawLine.lastIndexOf("]: ");
        // lastIndexOf picks the final "]: " so a chat line that itself contains "]: " would be
        // read from its last occurrence.
        String message = lastTag >= 0 ? rawLine.substring(lastTag + 3) : afterFirstBracket(rawLine);
        if (message == null) {
            return null;
        }

        String lower = message.toLowerCase(Locale.ROOT);
        // Matched at the start of the lowercased message, so a chat line that mentions these words
        // (it starts with its sender) closes no session.
        if (lower.startsWith("stopping the server") || lower.startsWith("stopping server")) {
            return new LogLine(time, null, false, true);
        }

        // Case-sensitive suffix match; the name is everything before it and can contain spaces or
        // prefixes.
        if (message.endsWith(" joined the game")) {
            return new LogLine(time, message.substring(0, message.length() - " joined the game".length()), true, false);
        }

        if (message.endsWith(" left the game")) {
            return new LogLine(time, message.substring(0, message.length() - " left the game".length()), false, false);
        }
        return null;
    }

    /** Fallback for lines with no "]: " tag: the trimmed text after the first ']'. */
    @Nullable
    private static String afterFirstBracket(String line) {
        int close = line.indexOf(']');
        // Returns null when ']' is missing or is the last character, so the line is skipped.
        return close >= 0 && close + 1 < line.length() ? line.substring(close + 1).trim() : null;
    }
}
