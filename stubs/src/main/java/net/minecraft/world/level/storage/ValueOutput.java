// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: where an object writes its saved data.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }
}
