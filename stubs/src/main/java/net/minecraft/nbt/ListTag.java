// Stand-in for Minecraft's net.minecraft.nbt.ListTag: an ordered list of NBT tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    // Each element carries its own type byte, so a list may mix types.
    @Override
    public void write(DataOutput out) throws IOException {
        // The count comes first and each element carries its own type byte, whereas standard NBT
        // writes one element type byte before the count, so other NBT readers cannot parse these
        // lists.
        out.writeInt(list.size());
        for (Tag tag : list) {
            out.writeByte(tag.getId());
            tag.write(out);
        }
    }

    static ListTag read(DataInput in, NbtAccounter accounter) throws IOException {
        ListTag result = new ListTag();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            result.list.add(Tag.read(in.readByte(), in, accounter));
        }
        return result;
    }
}
