// Stand-in for Minecraft's net.minecraft.network.chat.Style: the colour and formats a chat component is drawn with.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public record Style(@Nullable ChatFormatting color, @Nullable Boolean bold, @Nullable Boolean italic) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(@Nullable ChatFormatting color) {
        return new Style(color, bold, italic);
    }

    public Style withItalic(@Nullable Boolean italic) {
        return new Style(color, bold, italic);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return withColor(format);
        }
        return switch (format) {
            case BOLD -> new Style(color, true, italic);
            case ITALIC -> withItalic(true);
            // Underline and the other formats clear the style here; Minecraft clears only for
            // RESET.
            default -> EMPTY;
        };
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (color != null) text.append(color.name().toLowerCase(java.util.Locale.ROOT));
        if (bold != null) text.append(text.isEmpty() ? "" : ",").append(bold ? "bold" : "!bold");
        if (italic != null) text.append(text.isEmpty() ? "" : ",").append(italic ? "italic" : "!italic");
        return text.toString();
    }
}
