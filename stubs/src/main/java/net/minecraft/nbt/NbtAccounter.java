// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter: caps how many bytes an NBT read may take.
package net.minecraft.nbt;

import java.io.IOException;

/**
 * No nesting depth limit, unlike Minecraft's.
 */
public final class NbtAccounter {
    private final long quota;
    private long used;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    void accountBytes(long bytes) throws IOException {
        used += bytes;
        if (used > quota) {
            throw new IOException("NBT too large: " + used + " bytes, limit " + quota);
        }
    }
}
