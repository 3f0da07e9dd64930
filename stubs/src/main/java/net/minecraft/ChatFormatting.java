// Stand-in for Minecraft's net.minecraft.ChatFormatting: the chat colours and formats, each with its legacy code char.
package net.minecraft;

public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), BOLD('l'), ITALIC('o'), RESET('r');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    public boolean isColor() {
        return ordinal() <= WHITE.ordinal();
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
