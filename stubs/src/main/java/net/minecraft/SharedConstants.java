// Stand-in for Minecraft's net.minecraft.SharedConstants: the game version this server is.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion("1.21.11", new DataVersion(4671, "main"));

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }

    /** Version name and the data version stamped into saved files. */
    public record WorldVersion(String name, DataVersion dataVersion) {
    }

    public record DataVersion(int version, String series) {
    }
}
