// Stand-in for authlib's com.mojang.authlib.GameProfile: a player's id, name and profile properties (skin data).
package com.mojang.authlib;

import java.util.Map;
import java.util.UUID;

public record GameProfile(UUID id, String name, Map<String, String> properties) {
    public GameProfile(UUID id, String name) {
        this(id, name, Map.of());
    }
}
