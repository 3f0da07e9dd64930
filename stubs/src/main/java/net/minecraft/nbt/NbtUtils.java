// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils: stamps the game's data version on saved data.
package net.minecraft.nbt;

public final class NbtUtils {
    /** Data version written by this stand-in host. */
    private static final int DATA_VERSION = 4671;

    private NbtUtils() {
    }

    /**
     * Always this fixed value; Minecraft stamps the running game's version.
     */
    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt("DataVersion", DATA_VERSION);
        return tag;
    }
}
