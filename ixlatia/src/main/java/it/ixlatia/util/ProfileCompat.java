/*
 * Turns server players and name-cache entries into the mod's KnownPlayer identity, and builds
 * related profile values. The cache lookup by UUID and the one by name both pass their entry
 * through the private identity overload, so a cache miss gives an empty Optional.
 */
package it.ixlatia.util;

import com.mojang.authlib.GameProfile;

import it.ixlatia.spy.KnownPlayer;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.item.component.ResolvableProfile;

/** Compatibility helpers for game profiles and the name cache. */
public final class ProfileCompat {
    private ProfileCompat() {
    }

    public static KnownPlayer identity(ServerPlayer player) {
        return new KnownPlayer(player.getUUID(), player.getGameProfile().name());
    }

    public static String name(ServerPlayer player) {
        return player.getGameProfile().name();
    }

    public static Optional<KnownPlayer> cached(MinecraftServer server, UUID uuid) {
        return server.services().nameToIdCache().get(uuid).map(ProfileCompat::identity);
    }

    public static Optional<KnownPlayer> cached(MinecraftServer server, String name) {
        return server.services().nameToIdCache().get(name).map(ProfileCompat::identity);
    }

    private static KnownPlayer identity(NameAndId value) {
        return new KnownPlayer(value.id(), value.name());
    }

    /**
     * Searches online players only, not the name cache, and returns null when no online player has
     * that name.
     */
    public static ServerPlayer onlineByName(MinecraftServer server, String name) {
        return server.getPlayerList().getPlayer(name);
    }

    /**
     * The copy keeps the real UUID and properties, such as skin textures, and changes only the
     * name.
     */
    public static GameProfile renamed(GameProfile real, String nick) {
        return new GameProfile(real.id(), nick, real.properties());
    }

    public static ResolvableProfile unresolved(UUID uuid) {
        return ResolvableProfile.createUnresolved(uuid);
    }
}
