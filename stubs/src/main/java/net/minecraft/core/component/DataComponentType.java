// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the key of one kind of item data.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import org.jetbrains.annotations.Nullable;

public final class DataComponentType<T> {
    private final String name;
    /** Null for data that is not saved with the stack. */
    @Nullable
    private final Codec<T> codec;

    DataComponentType(String name, @Nullable Codec<T> codec) {
        this.name = name;
        this.codec = codec;
    }

    public String name() {
        return name;
    }

    @Nullable
    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
