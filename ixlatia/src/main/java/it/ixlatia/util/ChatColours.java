/*
 * Converts chat formatting codes to and from lowercase names. Only the sixteen colour codes count
 * as colours, so parse rejects style codes such as bold.
 */
package it.ixlatia.util;

import java.util.Locale;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/** Colour helpers for chat formatting codes. */
public final class ChatColours {
    private ChatColours() {
    }

    public static boolean isColour(@Nullable ChatFormatting formatting) {
        // A null code counts as not a colour, so the switch never sees null.
        return formatting != null && switch (formatting) {
            case BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY,
                    BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE -> true;
            default -> false;
        };
    }

    public static String name(ChatFormatting colour) {
        return colour.name().toLowerCase(Locale.ROOT);
    }

    @Nullable
    public static ChatFormatting parse(@Nullable String name) {
        if (name == null) {
            return null;
        }
        try {
            // Upper-casing with Locale.ROOT makes matching case-insensitive, so "Dark_Red" yields
            // DARK_RED. An unknown name makes valueOf throw, and the catch below turns that into
            // null.
            var parsed = ChatFormatting.valueOf(name.toUpperCase(Locale.ROOT));
            return isColour(parsed) ? parsed : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
