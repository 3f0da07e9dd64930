package it.ixlatia.playtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Job 17 rules the self-test leaves out: no time from empty sessions, truncated keys, and the duration texts. */
class PlaytimeStoreTest {

    @Test
    void emptySessionsAndNegativeTimeAddNothing() {
        UUID player = UUID.randomUUID();
        try {
            // Empty and backwards sessions add nothing.
            PlaytimeStore.addSession(player, LocalDateTime.of(2024, 6, 1, 8, 0), LocalDateTime.of(2024, 6, 1, 8, 0));
            // A negative number of seconds is also dropped.
            PlaytimeStore.add(player, LocalDateTime.of(2024, 6, 1, 8, 0), -5);

            assertEquals(0, PlaytimeStore.total(player, "2024-06"));
        } finally {
            PlaytimeStore.forgetForTest(player);
        }
    }

    @Test
    void breakdownSkipsTruncatedKeys() {
        Map<String, Long> hours = Map.of("2023-12-31-23", 1L, "2024-05-07-03", 10L, "2024-05-07-04", 5L,
                "2024-06-01-00", 7L, "2024-0", 99L);
        // The truncated key "2024-0" is too short for the month level and is skipped there.
        assertEquals(Map.of("2024-05", 15L, "2024-06", 7L), PlaytimeStore.breakdownIn(hours, "2024"));
        // A null map gives an empty breakdown.
        assertEquals(Map.of(), PlaytimeStore.breakdownIn(null, "2024"));
    }

    @Test
    void durationsReadAsWords() {
        assertEquals("1 secondo", PlaytimeStore.format(1));
        // 61 seconds show only the minute.
        assertEquals("1 minuto", PlaytimeStore.format(61));
        // 7500 = 7200 + 300, that is 2 hours and 5 minutes.
        assertEquals("2 ore 5 minuti", PlaytimeStore.format(7500));
        // 90061 = 86400 + 3600 + 61; the leftover minute and second are not shown.
        assertEquals("1 giorno 1 ora", PlaytimeStore.format(90061));
        assertEquals("2 giorni", PlaytimeStore.format(172800));
        assertEquals("00:00:00", PlaytimeStore.formatExact(-1));
    }
}
