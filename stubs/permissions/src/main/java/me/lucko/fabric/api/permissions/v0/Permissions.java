// Stand-in for fabric-permissions-api's me.lucko.fabric.api.permissions.v0.Permissions: node grants per player, set from the console.
package me.lucko.fabric.api.permissions.v0;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

public final class Permissions {
    private static final Map<UUID, Map<String, Boolean>> GRANTS = new ConcurrentHashMap<>();

    private Permissions() {
    }

    /** The value set for this entity's node, or the default when none is set (or there is no entity). */
    public static boolean check(Entity entity, String permission, boolean defaultValue) {
        if (entity == null) return defaultValue;
        Boolean set = GRANTS.getOrDefault(entity.getUUID(), Map.of()).get(permission);
        return set != null ? set : defaultValue;
    }

    /** Grants (true), denies (false) or clears (null) a node for a player. */
    public static void set(UUID player, String permission, Boolean value) {
        Map<String, Boolean> nodes = GRANTS.computeIfAbsent(player, id -> new ConcurrentHashMap<>());
        if (value == null) nodes.remove(permission);
        else nodes.put(permission, value);
    }
}
