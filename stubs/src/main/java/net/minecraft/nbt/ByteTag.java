// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: a byte value in the NBT tree.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public Number box() {
        return value;
    }

    /**
     * Prints the bare number, where Minecraft's SNBT form adds a b suffix.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
