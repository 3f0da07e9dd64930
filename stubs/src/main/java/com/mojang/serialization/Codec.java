// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: turns a value into an NBT tag and back.
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

public interface Codec<T> {
    Tag encode(T value);

    /** Returns null when the tag does not hold a valid value. */
    T decode(Tag tag);
}
