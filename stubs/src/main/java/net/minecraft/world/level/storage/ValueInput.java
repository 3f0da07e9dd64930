// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: where an object reads its saved data back.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    /** The entries that decode; the others are reported and skipped. */
    <T> List<T> listOrEmpty(String key, Codec<T> codec);
}
