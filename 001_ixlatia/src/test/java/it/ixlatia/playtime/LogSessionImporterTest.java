package it.ixlatia.playtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17 rules: sessions rebuilt from the joined/left lines of dated server logs, as the import at start reads them. */
class LogSessionImporterTest {

    private static final String INFO = " [Server thread/INFO]: ";

    @TempDir
    Path logs;

    private final UUID anna = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();
    private final UUID cy = UUID.randomUUID();
    /** Known names, looked up without case as the program's snapshot does. */
    private final Function<String, Optional<UUID>> names = name -> Optional.ofNullable(
            Map.of("anna", anna, "bob", bob, "cy", cy).get(name.toLowerCase(Locale.ROOT)));
    private PlaytimeStore.TestSnapshot saved;

    @BeforeEach
    void freshImportMark() {
        saved = PlaytimeStore.snapshotForTest();
        PlaytimeStore.restoreForTest(new PlaytimeStore.TestSnapshot(saved.firstStart(), null));
    }

    @AfterEach
    void restore() {
        PlaytimeStore.restoreForTest(saved);
        for (UUID id : new UUID[] {anna, bob, cy}) PlaytimeStore.forgetForTest(id);
    }

    @Test
    void datedPlainAndGzippedLogsAreReadInOrderButNotLatestOrToday() throws IOException {
        gzip("2021-03-04-1.log.gz", "[10:00:00]" + INFO + "Anna joined the game", "[10:30:00]" + INFO + "Anna left the game");
        write("2021-03-04-2.log", "[11:00:00]" + INFO + "anna joined the game", "[11:10:00]" + INFO + "Stopping the server");
        // Index 2 comes before index 10 of the same day, though not by name.
        write("2021-03-05-2.log", "[09:00:00]" + INFO + "Bob joined the game");
        write("2021-03-05-10.log", "[09:20:00]" + INFO + "Bob left the game",
                "[09:30:00]" + INFO + "Zed joined the game", "[09:40:00]" + INFO + "Zed left the game");
        Files.createDirectories(logs.resolve("old"));
        write("old/2021-03-06-1.log", "[08:00:00]" + INFO + "Bob joined the game", "[08:01:00]" + INFO + "Bob left the game");
        write("latest.log", "[12:00:00]" + INFO + "Anna joined the game", "[13:00:00]" + INFO + "Anna left the game");
        write(LocalDate.now() + "-1.log", "[00:00:01]" + INFO + "Anna joined the game", "[00:00:09]" + INFO + "Anna left the game");

        LogSessionImporter.Result result = LogSessionImporter.run(logs, names);
        assertEquals(5, result.filesRead());
        assertEquals(4, result.sessionsFound());
        assertEquals(1800 + 600 + 1200 + 60, result.secondsAdded());
        assertEquals(1, result.unresolvedNames(), "Zed is not a known player");
        assertEquals(LocalDateTime.of(2021, 3, 4, 10, 0), result.earliestFound());
        assertEquals(1800, PlaytimeStore.total(anna, "2021-03-04-10"));
        assertEquals(600, PlaytimeStore.total(anna, "2021-03-04-11"), "the stop line closed the session");
        assertEquals(2400, PlaytimeStore.total(anna, ""), "latest.log and today's log are not read");
        assertEquals(1260, PlaytimeStore.total(bob, "2021-03"));
        assertEquals(LocalDate.of(2021, 3, 6), PlaytimeStore.importedThrough());
        assertEquals("2021-03-04 10:00:00", PlaytimeStore.firstStart());

        // A second run reads nothing again.
        assertFalse(LogSessionImporter.run(logs, names).foundAnything());
        assertEquals(2400, PlaytimeStore.total(anna, ""));
    }

    @Test
    void rejoinsUnclosedJoinsAndBadLinesAreHandled() throws IOException {
        write("2021-04-01-1.log",
                "[08:00:00]" + INFO + "Cy joined the game",
                "[08:05:00]" + INFO + "Cy joined the game",   // rejoin: the first session ends here
                "[25:61:00]" + INFO + "Cy left the game",     // impossible time: skipped
                "no time here: Cy left the game",
                "[08:07:00]" + INFO + "Bob left the game",    // a leave with no join: ignored
                "[08:10:00]" + INFO + "<Bob> hello",          // chat: not an event
                "[08:20:00]" + INFO + "Bob joined the game"); // the last event closes every open session
        // A session crossing midnight in one file ends before it starts and is dropped.
        write("2021-03-31-1.log", "[23:50:00]" + INFO + "Bob joined the game", "[00:10:00]" + INFO + "Bob left the game");

        LogSessionImporter.Result result = LogSessionImporter.run(logs, names);
        assertEquals(2, result.sessionsFound());
        assertEquals(300 + 900, PlaytimeStore.total(cy, "2021-04-01-08"));
        assertEquals(0, PlaytimeStore.total(bob, ""));
    }

    private void write(String name, String... lines) throws IOException {
        Files.writeString(logs.resolve(name), String.join("\n", lines) + "\n");
    }

    private void gzip(String name, String... lines) throws IOException {
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(logs.resolve(name)))) {
            out.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
