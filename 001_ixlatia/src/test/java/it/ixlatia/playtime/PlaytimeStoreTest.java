package it.ixlatia.playtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Job 17 rules: hourly buckets, their totals and breakdowns by prefix, and the duration texts. */
class PlaytimeStoreTest {

    @Test
    void sessionsAreCutOnHoursAndSummedByPrefix() {
        UUID player = UUID.randomUUID();
        try {
            assertEquals("2024-05-07-03", PlaytimeStore.hourKey(LocalDateTime.of(2024, 5, 7, 3, 59, 59)));
            // 10:59:30 to 11:00:45 crosses an hour: 30 s go to hour 10, 45 s to hour 11.
            PlaytimeStore.addSession(player, LocalDateTime.of(2024, 5, 7, 10, 59, 30), LocalDateTime.of(2024, 5, 7, 11, 0, 45));
            // 23:59:50 on New Year's Eve to 00:00:10 crosses the year.
            PlaytimeStore.addSession(player, LocalDateTime.of(2024, 12, 31, 23, 59, 50), LocalDateTime.of(2025, 1, 1, 0, 0, 10));
            // Empty and backwards sessions add nothing.
            PlaytimeStore.addSession(player, LocalDateTime.of(2024, 6, 1, 8, 0), LocalDateTime.of(2024, 6, 1, 8, 0));
            PlaytimeStore.add(player, LocalDateTime.of(2024, 6, 1, 8, 0), -5);

            assertEquals(30, PlaytimeStore.total(player, "2024-05-07-10"));
            assertEquals(45, PlaytimeStore.total(player, "2024-05-07-11"));
            assertEquals(85, PlaytimeStore.total(player, "2024"));
            assertEquals(10, PlaytimeStore.total(player, "2025-01-01-00"));
            assertEquals(95, PlaytimeStore.total(player, ""));
            assertEquals(0, PlaytimeStore.total(player, "2024-06"));
        } finally {
            PlaytimeStore.forgetForTest(player);
        }
    }

    @Test
    void breakdownGoesOneLevelDown() {
        Map<String, Long> hours = Map.of("2023-12-31-23", 1L, "2024-05-07-03", 10L, "2024-05-07-04", 5L,
                "2024-06-01-00", 7L, "2024-0", 99L);
        assertEquals(Map.of("2023", 1L, "2024", 121L), PlaytimeStore.breakdownIn(hours, ""));
        // The truncated key "2024-0" is too short for the month level and is skipped there.
        assertEquals(Map.of("2024-05", 15L, "2024-06", 7L), PlaytimeStore.breakdownIn(hours, "2024"));
        assertEquals(Map.of("2024-05-07", 15L), PlaytimeStore.breakdownIn(hours, "2024-05"));
        assertEquals(Map.of("2024-05-07-03", 10L, "2024-05-07-04", 5L), PlaytimeStore.breakdownIn(hours, "2024-05-07"));
        assertEquals(Map.of(), PlaytimeStore.breakdownIn(hours, "2024-05-07-03"), "an hour has no sub-level");
        assertEquals(Map.of(), PlaytimeStore.breakdownIn(null, "2024"));
        assertEquals(121L, PlaytimeStore.totalIn(hours, "2024"));
    }

    @Test
    void durationsReadAsWords() {
        assertEquals("mai", PlaytimeStore.format(0));
        assertEquals("mai", PlaytimeStore.format(-5));
        assertEquals("1 secondo", PlaytimeStore.format(1));
        assertEquals("1 minuto", PlaytimeStore.format(61));
        assertEquals("2 ore 5 minuti", PlaytimeStore.format(7500));
        assertEquals("1 giorno 1 ora", PlaytimeStore.format(90061));
        assertEquals("2 giorni", PlaytimeStore.format(172800));
        assertEquals("00:00:00", PlaytimeStore.formatExact(-1));
        assertEquals("1g 01:01:01", PlaytimeStore.formatExact(90061));
    }
}
