/*
 * Turns an integer operator level into a vanilla permission and tests it on a command source or a
 * player; Perms uses it for non-player sources and as the player default.
 */
package it.ixlatia.perms;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.Permissions;

/**
 * Maps the mod's numeric OP levels onto vanilla permissions; a level of 0 or
 * less always passes.
 */
final class VanillaPermissionCompat {
    private VanillaPermissionCompat() {
    }

    static boolean has(CommandSourceStack source, int opLevel) {
        // The short-circuit means levels such as 0 or -1 never reach permission().
        return opLevel <= 0 || source.permissions().hasPermission(permission(opLevel));
    }

    static boolean has(ServerPlayer player, int opLevel) {
        return opLevel <= 0 || player.permissions().hasPermission(permission(opLevel));
    }

    private static Permission permission(int opLevel) {
        // Levels 1 to 3 map one to one; 4 and anything higher, such as 7, fall to the owner
        // permission.
        return switch (opLevel) {
            case 1 -> Permissions.COMMANDS_MODERATOR;
            case 2 -> Permissions.COMMANDS_GAMEMASTER;
            case 3 -> Permissions.COMMANDS_ADMIN;
            default -> Permissions.COMMANDS_OWNER;
        };
    }
}
