/*
 * Switches KEEP_INVENTORY on in every level of the server and reports whether it is on in one
 * level or in all.
 */
package it.ixlatia.feature;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.stream.StreamSupport;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Riporta a true la regola {@code KEEP_INVENTORY} in tutti i mondi del server, controllando
 * ogni istanza di {@link GameRules} una sola volta.
 */
public final class KeepInventoryGuard {
    private KeepInventoryGuard() {
    }

    public static void enforce(MinecraftServer server) {
        // Identity set, so a GameRules instance shared by several levels is handled once per call
        // whatever its equals does.
        Set<GameRules> checked = Collections.newSetFromMap(new IdentityHashMap<>());
        for (ServerLevel level : server.getAllLevels()) {
            enforce(level.getGameRules(), server, checked);
        }
    }

    private static void enforce(GameRules rules, MinecraftServer server, Set<GameRules> checked) {
        if (!checked.add(rules)) {
            return;
        }
        // set is called only when the rule is off, leaving levels that already have it untouched.
        if (!rules.get(GameRules.KEEP_INVENTORY)) {
            rules.set(GameRules.KEEP_INVENTORY, true, server);
        }
    }

    public static boolean isEnabled(ServerLevel level) {
        return level.getGameRules().get(GameRules.KEEP_INVENTORY);
    }

    public static boolean isEnabledEverywhere(MinecraftServer server) {
        // False as soon as any level has it off; with no levels allMatch returns true.
        return StreamSupport.stream(server.getAllLevels().spliterator(), false).allMatch(KeepInventoryGuard::isEnabled);
    }
}
