package it.ixlatia.playtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17 rules the self-test and PlaytimeTest leave out: sessions rebuilt from the joined/left lines of dated server logs. */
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
        // The import mark is cleared and firstStart kept, so each test imports its logs from
        // scratch.
        PlaytimeStore.restoreForTest(new PlaytimeStore.TestSnapshot(saved.firstStart(), null));
    }

    @AfterEach
    void restore() {
        PlaytimeStore.restoreForTest(saved);
        for (UUID id : new UUID[] {anna, bob, cy}) PlaytimeStore.forgetForTest(id);
    }

    @Test
    void datedLogsAreReadInIndexOrderButNotTodayOrTwice() throws IOException {
        // Index 2 comes before index 10 of the same day, though not by name.
        write("2021-03-05-2.log", "[09:00:00]" + INFO + "Bob joined the game");
        write("2021-03-05-10.log", "[09:20:00]" + INFO + "Bob left the game");
        // A log dated today is written as well; its 8 seconds must not count.
        write(LocalDate.now() + "-1.log", "[00:00:01]" + INFO + "Anna joined the game", "[00:00:09]" + INFO + "Anna left the game");

        // Only the two files of 2021-03-05 are read.
        assertEquals(2, LogSessionImporter.run(logs, names).filesRead());
        assertEquals(0, PlaytimeStore.total(anna, ""), "today's log is not read");
        // The join in file 2 and the leave in file 10 pair only in index order: 09:00 to 09:20 is
        // 1200 seconds. Sorted by name, file 10 would come first and its leave would have no join.
        assertEquals(1200, PlaytimeStore.total(bob, "2021-03"));
        // The earliest event read becomes firstStart.
        assertEquals("2021-03-05 09:00:00", PlaytimeStore.firstStart());

        // A second run reads nothing again.
        assertFalse(LogSessionImporter.run(logs, names).foundAnything());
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
                "[08:11:00]" + INFO + "<Bob> stopping the server soon", // chat: no stop
                "[08:20:00]" + INFO + "Bob joined the game"); // the last event closes every open session
        // A session crossing midnight in one file ends before it starts and is dropped.
        write("2021-03-31-1.log", "[23:50:00]" + INFO + "Bob joined the game", "[00:10:00]" + INFO + "Bob left the game");

        LogSessionImporter.Result result = LogSessionImporter.run(logs, names);
        // Cy's 08:00 to 08:05 (300 s) and 08:05 to 08:20 (900 s), both in hour 08; Bob's lone
        // leave, his unclosed join and the midnight session give nothing.
        assertEquals(2, result.sessionsFound());
        assertEquals(300 + 900, PlaytimeStore.total(cy, "2021-04-01-08"));
        assertEquals(0, PlaytimeStore.total(bob, ""));
    }

    private void write(String name, String... lines) throws IOException {
        // Each file ends with a newline after its last line.
        Files.writeString(logs.resolve(name), String.join("\n", lines) + "\n");
    }
}
