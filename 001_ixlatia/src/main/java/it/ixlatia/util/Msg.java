package it.ixlatia.util;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5894;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

/** Message helpers: prefixed chat lines + small title/action-bar senders. */
public final class Msg {

    private Msg() {}

    /**
     * Shared gold prefix that info, ok and warn put before their text.
     */
    public static final class_2561 PREFIX = class_2561
            .method_43470("[Sir Mod] ").method_27692(class_124.field_1065); // gold

    /**
     * The empty root keeps the prefix's gold from styling the appended text, which gets its own
     * colour.
     */
    public static class_5250 info(String text) {
        return class_2561.method_43473()
                .method_10852(PREFIX)
                .method_10852(class_2561.method_43470(text).method_27692(class_124.field_1068));
    }

    public static class_5250 ok(String text) {
        return class_2561.method_43473()
                .method_10852(PREFIX)
                .method_10852(class_2561.method_43470(text).method_27692(class_124.field_1060));
    }

    public static class_5250 warn(String text) {
        return class_2561.method_43473()
                .method_10852(PREFIX)
                .method_10852(class_2561.method_43470(text).method_27692(class_124.field_1061));
    }

    /** One-shot ActionBar line (auto-clears). */
    public static void actionBar(class_3222 player, class_2561 text) {
        player.field_13987.method_14364(new class_5894(text));
    }

    /** Full title sequence with explicit timings (ticks). */
    public static void title(class_3222 player, class_2561 title, class_2561 subtitle, int fadeIn, int stay, int fadeOut) {
        // Timings are sent first so the following subtitle and title use them rather than the
        // client's previous values.
        player.field_13987.method_14364(new class_5905(fadeIn, stay, fadeOut));
        // A null subtitle sends no subtitle packet.
        if (subtitle != null) {
            player.field_13987.method_14364(new class_5903(subtitle));
        }
        // The title is sent last because it is the packet that makes the client show the sequence.
        player.field_13987.method_14364(new class_5904(title));
    }

    /** Broadcast the same title to a list of players. */
    public static void titleAll(List<class_3222> players, class_2561 title, class_2561 subtitle, int fadeIn, int stay, int fadeOut) {
        for (class_3222 player : players) {
            title(player, title, subtitle, fadeIn, stay, fadeOut);
        }
    }

    /** Plain broadcast (top-level chat line). */
    public static void broadcast(MinecraftServer server, class_2561 text) {
        // The false argument sends this as a chat line, not an overlay.
        server.method_3760().method_43514(text, false);
    }

    /** Format seconds as {@code mm:ss}. */
    public static String clock(int totalSeconds) {
        // Negative input is clamped to zero, so -5 formats as "00:00".
        int safe = Math.max(0, totalSeconds);
        // Minutes are not capped at 59, e.g. 3725 formats as "62:05".
        return String.format("%02d:%02d", safe / 60, safe % 60);
    }
}
