package it.ixlatia.playtime;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Counts play time second by second and saves it to disk
 * regularly.
 *
 * Counts real elapsed time (System.nanoTime()), not server ticks, so a
 * lagging server does not distort the totals. Fractions of a second are
 * carried over to the next flush.
 *
 * Session times are taken with LocalDateTime.now(), i.e. the server's
 * local clock.
 */
public final class PlaytimeTracker {

    private static final long SECOND_NANOS = 1_000_000_000L;
    private static final long SAVE_INTERVAL_NANOS = 5L * 60L * SECOND_NANOS;

    private static final Map<UUID, SessionClock> SESSIONS = new HashMap<>();
    private static long lastSaveNanos = System.nanoTime();
    /** To refresh the open GUIs every second (once every 20 ticks). */
    private static int menuTickCounter;

    /** Seconds counting status for a player. */
    private static final class SessionClock {
        long lastNanos; // nanos of the last flush
        long remainderNanos; // nanos short of a whole second, carried over

        LocalDateTime cursor; // time up to which play time is already recorded

        SessionClock(long nowNanos, LocalDateTime now) {
            this.lastNanos = nowNanos;
            this.cursor = now;
        }
    }

    private PlaytimeTracker() {
    }

    /** Called every server tick: records the elapsed time of all the players online. */
    public static void tick(MinecraftServer server) {
        long nowNanos = System.nanoTime();
        LocalDateTime now = LocalDateTime.now();
        Set<UUID> online = new HashSet<>();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID uuid = player.getUUID();
            online.add(uuid);
            flushElapsed(uuid, nowNanos, now, false);
        }
        // Removes the clocks of those who disconnected "outside" the normal path.
        for (UUID uuid : new HashSet<>(SESSIONS.keySet())) {
            if (!online.contains(uuid))
                flushElapsed(uuid, nowNanos, now, true);
        }

        // At 20 ticks per second this refreshes menus about once a second. It counts ticks, so a
        // lagging server refreshes less often.
        if (++menuTickCounter >= 20) {
            menuTickCounter = 0;
            PlaytimeMenu.tickOpenMenus();
        }

        // Saves are timed with nanoTime, so the 5-minute interval holds even if the server lags.
        if (nowNanos - lastSaveNanos >= SAVE_INTERVAL_NANOS) {
            lastSaveNanos = nowNanos;
            PlaytimeStore.save();
        }
    }

    public static void onJoin(ServerPlayer player) {
        long nowNanos = System.nanoTime();
        // Rejoining replaces any leftover clock, and the time of the old clock that was not yet
        // flushed is discarded.
        SESSIONS.put(player.getUUID(), new SessionClock(nowNanos, LocalDateTime.now()));
    }

    public static void onDisconnect(ServerPlayer player) {
        flushElapsed(player.getUUID(), System.nanoTime(), LocalDateTime.now(), true);
    }

    /** At the time of stop: closes all active clocks. */
    public static void stop(MinecraftServer server) {
        long nowNanos = System.nanoTime();
        LocalDateTime now = LocalDateTime.now();
        for (UUID uuid : new HashSet<>(SESSIONS.keySet()))
            flushElapsed(uuid, nowNanos, now, true);
    }

    /**
     * Records the whole seconds elapsed since the last flush and advances the clock.
     *
     * If the player has no clock yet, one is started (unless closing).
     *
     * @param closing true when the session ends: removes the clock after recording
     */
    private static void flushElapsed(UUID uuid, long nowNanos, LocalDateTime now, boolean closing) {
        SessionClock clock = SESSIONS.get(uuid);
        if (clock == null) {
            // A player found online without a clock (for example, already present before tracking
            // began) starts counting from this tick, with nothing recorded retroactively.
            if (!closing)
                SESSIONS.put(uuid, new SessionClock(nowNanos, now));
            return;
        }
        // Max with 0 guards against a clock that appears to move backwards. The carried remainder
        // keeps sub-second fractions from being lost across ticks.
        long elapsed = Math.max(0L, nowNanos - clock.lastNanos) + clock.remainderNanos;
        long wholeSeconds = elapsed / SECOND_NANOS;
        clock.remainderNanos = elapsed % SECOND_NANOS;
        clock.lastNanos = nowNanos;
        if (wholeSeconds > 0L) {
            // The cursor advances only by whole seconds, so recorded wall time matches the counted
            // seconds, not the wall clock, and the hourly buckets stay consistent.
            LocalDateTime end = clock.cursor.plusSeconds(wholeSeconds);
            PlaytimeStore.addSession(uuid, clock.cursor, end);
            clock.cursor = end;
        }
        if (closing)
            SESSIONS.remove(uuid);
    }
}
