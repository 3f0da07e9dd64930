// Stand-in for Minecraft's net.minecraft.nbt.Tag: one value of the NBT tree, written in a binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1, TAG_INT = 3, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11;

    byte getId();

    void write(DataOutput out) throws IOException;

    /**
     * Only six tag types are known here; short, long, float, double, byte-array and long-array
     * tags throw IOException, though Minecraft reads them.
     */
    static Tag read(byte id, DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(8);
        return switch (id) {
            case TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case TAG_INT -> IntTag.valueOf(in.readInt());
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.read(in, accounter);
            case TAG_COMPOUND -> CompoundTag.read(in, accounter);
            case TAG_INT_ARRAY -> {
                int[] values = new int[in.readInt()];
                accounter.accountBytes(4L * values.length);
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                yield new IntArrayTag(values);
            }
            default -> throw new IOException("Unknown NBT tag type " + id);
        };
    }
}
