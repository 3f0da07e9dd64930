// Stand-in for Minecraft's net.minecraft.network.chat.Component: a chat text tree (contents, style, siblings).
package net.minecraft.network.chat;

public interface Component {
    /** The plain text of this component and all its siblings, styles dropped. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
