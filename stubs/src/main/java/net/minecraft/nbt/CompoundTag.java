// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: named NBT tags, the root of a saved file.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /**
     * A null tag is stored here, unlike Minecraft, which throws IllegalArgumentException.
     */
    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void putByte(String key, byte value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag tag ? Optional.of(tag.box()) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag tag ? Optional.of(tag.value()) : Optional.empty();
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag tag ? Optional.of(tag) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    // Entries as (type byte, name, payload), closed by a 0 byte.
    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * Only the 8 bytes per entry charged in Tag.read count against the quota here; keys are not
     * charged and nesting depth is unlimited, unlike Minecraft, which charges each key and rejects
     * trees deeper than 512.
     */
    static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        CompoundTag result = new CompoundTag();
        byte id;
        while ((id = in.readByte()) != 0) {
            String key = in.readUTF();
            result.tags.put(key, Tag.read(id, in, accounter));
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
