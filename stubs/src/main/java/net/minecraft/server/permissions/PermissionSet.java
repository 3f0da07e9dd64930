// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionSet: what a player or command source may do, from its operator level.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    static PermissionSet forLevel(int level) {
        return permission -> level >= permission.level();
    }
}
