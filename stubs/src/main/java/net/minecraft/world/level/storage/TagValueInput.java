// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput: a ValueInput reading from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, CompoundTag input) {
        this.reporter = reporter;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, RegistryAccess registries, CompoundTag input) {
        // The registries are ignored here; Minecraft decodes through registry-aware ops built from
        // them.
        return new TagValueInput(reporter, input);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) {
            return Optional.empty();
        }
        T value = codec.decode(tag);
        if (value == null) {
            reporter.report("could not read " + key);
        }
        return Optional.ofNullable(value);
    }

    @Override
    public <T> List<T> listOrEmpty(String key, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        for (Tag tag : input.getListOrEmpty(key)) {
            T value = codec.decode(tag);
            if (value == null) {
                reporter.report("could not read an entry of " + key);
            } else {
                values.add(value);
            }
        }
        return values;
    }
}
