// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueOutput: a ValueOutput that builds a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag output = new CompoundTag();

    private TagValueOutput(ProblemReporter reporter) {
        this.reporter = reporter;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, RegistryAccess registries) {
        // The registries are ignored here; Minecraft encodes through registry-aware ops built from
        // them.
        return new TagValueOutput(reporter);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        Tag tag = codec.encode(value);
        if (tag == null) {
            reporter.report("could not save " + key);
        } else {
            output.put(key, tag);
        }
    }

    /** The list key is only written once it holds an entry. */
    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                Tag tag = codec.encode(value);
                if (tag == null) {
                    reporter.report("could not save an entry of " + key);
                    return;
                }
                list.add(tag);
                output.put(key, list);
            }
        };
    }

    public CompoundTag buildResult() {
        return output;
    }
}
