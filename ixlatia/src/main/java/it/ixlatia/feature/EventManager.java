package it.ixlatia.feature;

import it.ixlatia.util.Msg;
import it.ixlatia.util.ProfileCompat;
import it.ixlatia.vanish.VanishManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Eventi temporizzati: annunci, un countdown alla volta e un sorteggio alla volta, fatti
 * avanzare dal tick del server.
 */
public final class EventManager {

    /** Ticks the draw runs before the winners are announced. */
    private static final int DRAW_TICKS = 60;

    /** Name and remaining ticks of the running countdown; null when none runs. */
    private static String countdownName;
    /**
     * countdownTicks has meaning only while countdownName is not null.
     */
    private static int countdownTicks;

    /** Candidates, winners wanted and remaining ticks of the running draw; null when none runs. */
    private static List<ServerPlayer> drawCandidates;
    private static int drawWinners;
    private static int drawTicks;

    private EventManager() {
    }

    /** Announcement to every player: a chat line and a title. */
    public static void announce(MinecraftServer server, String message) {
        Msg.broadcast(server, Msg.info("Annuncio: " + message));
        Msg.titleAll(server.getPlayerList().getPlayers(), Component.literal("Annuncio").withStyle(ChatFormatting.GOLD),
                Component.literal(message), 10, 60, 10);
    }

    /** False while a countdown already runs; otherwise starts one of the given seconds. */
    public static boolean startCountdown(MinecraftServer server, int seconds, String name) {
        if (countdownName != null) {
            return false;
        }
        countdownName = name;
        // At 20 ticks a second, 10 seconds gives 200 ticks. Zero or less ends on the next tick.
        countdownTicks = seconds * 20;
        Msg.broadcast(server, Msg.info("Countdown avviato: " + name + " fra " + Msg.clock(seconds) + "."));
        return true;
    }

    /**
     * Starts a draw among online players neither spectators nor vanished and returns how many
     * they are; 0 when a draw already runs or they are fewer than the winners.
     */
    public static int startDraw(MinecraftServer server, int winners) {
        if (drawCandidates != null) {
            return 0;
        }
        List<ServerPlayer> candidates = candidates(server, server.getPlayerList().getPlayers());
        if (candidates.size() < winners) {
            return 0;
        }
        drawCandidates = candidates;
        drawWinners = winners;
        // With DRAW_TICKS at 60, the winners are drawn about 3 seconds later.
        drawTicks = DRAW_TICKS;
        Msg.broadcast(server, Msg.info("Sorteggio in corso fra " + candidates.size() + " giocatori..."));
        return candidates.size();
    }

    /** One Italian line on what runs. */
    public static String status() {
        if (countdownName == null && drawCandidates == null) {
            return "Nessun evento in corso.";
        }
        List<String> parts = new ArrayList<>();
        if (countdownName != null) {
            // Adding 19 rounds up, so 21 ticks left shows 2 seconds and 1 tick left shows 1, never
            // 0.
            parts.add("countdown \"" + countdownName + "\" fra " + Msg.clock((countdownTicks + 19) / 20));
        }
        if (drawCandidates != null) {
            parts.add("sorteggio di " + drawWinners + " fra " + drawCandidates.size() + " giocatori");
        }
        return "In corso: " + String.join(", ", parts) + ".";
    }

    /** Stops the countdown and the draw; returns how many were running. */
    public static int cancel(MinecraftServer server) {
        // The count is taken before the fields are cleared. Nothing is announced, and the stale
        // tick counters are reset by the next start.
        int stopped = (countdownName != null ? 1 : 0) + (drawCandidates != null ? 1 : 0);
        countdownName = null;
        drawCandidates = null;
        return stopped;
    }

    public static void tick(MinecraftServer server) {
        if (countdownName != null) {
            tickCountdown(server);
        }
        // The draw ends on the tick that brings drawTicks to 0, so 60 ticks after start.
        if (drawCandidates != null && --drawTicks <= 0) {
            finishDraw(server);
        }
    }

    /** The time left shows on the action bar once a second; at zero the end is announced. */
    private static void tickCountdown(MinecraftServer server) {
        // Decrementing first makes an N-second countdown end exactly N*20 ticks after it starts.
        countdownTicks--;
        if (countdownTicks <= 0) {
            // The field is cleared before announcing, so a countdown can be started again at once.
            String name = countdownName;
            countdownName = null;
            announce(server, name + ": si parte!");
            return;
        }
        // The bar updates on whole seconds only. Starting from 200 ticks, the first update comes
        // at 180 and shows 9, so the full starting time is never shown.
        if (countdownTicks % 20 == 0) {
            Component left = Component.literal(countdownName + " fra " + Msg.clock(countdownTicks / 20))
                    .withStyle(ChatFormatting.YELLOW);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                Msg.actionBar(player, left);
            }
        }
    }

    /** Online players neither spectators nor vanished, out of the given ones. */
    private static List<ServerPlayer> candidates(MinecraftServer server, List<ServerPlayer> players) {
        List<ServerPlayer> candidates = new ArrayList<>();
        for (ServerPlayer player : players) {
            // This compares identity: a held reference counts only while it is still the object
            // the player list holds for that UUID, so players who left drop out.
            if (server.getPlayerList().getPlayer(player.getUUID()) == player
                    && !player.isSpectator() && !VanishManager.isVanished(player)) {
                candidates.add(player);
            }
        }
        return candidates;
    }

    private static void finishDraw(MinecraftServer server) {
        // Who left, vanished or turned spectator during the draw can no longer win.
        List<ServerPlayer> pool = candidates(server, drawCandidates);
        // The count is copied because the draw state is cleared before the announcement.
        int winners = drawWinners;
        drawCandidates = null;
        if (pool.isEmpty()) {
            Msg.broadcast(server, Msg.warn("Sorteggio annullato: nessun candidato rimasto."));
            return;
        }
        Collections.shuffle(pool);
        // min covers a pool that shrank below the wanted count. With 3 wanted and 2 left, both are
        // named.
        String names = pool.subList(0, Math.min(winners, pool.size())).stream()
                .map(ProfileCompat::name)
                .collect(Collectors.joining(", "));
        // The singular or plural wording follows the requested winner count, not the number of
        // names shown.
        announce(server, (winners == 1 ? "Ha vinto " : "Hanno vinto ") + names + "!");
    }
}
