// Stand-in for Minecraft's net.minecraft.resources.Identifier: a namespaced id such as minecraft:iron_ore.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * Unlike Minecraft's, invalid paths are not rejected.
     */
    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
