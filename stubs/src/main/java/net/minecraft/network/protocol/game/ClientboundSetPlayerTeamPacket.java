// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket: creates, changes or removes a team on one client.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

import org.jetbrains.annotations.Nullable;

public record ClientboundSetPlayerTeamPacket(String name, Method method, @Nullable Team.Visibility nameTagVisibility,
        List<String> players) implements Packet<Object> {
    public enum Method { ADD, REMOVE, CHANGE }

    public static ClientboundSetPlayerTeamPacket createRemovePacket(PlayerTeam team) {
        return new ClientboundSetPlayerTeamPacket(team.getName(), Method.REMOVE, null, List.of());
    }

    /** createNew adds the team with its members; otherwise only its settings change. */
    public static ClientboundSetPlayerTeamPacket createAddOrModifyPacket(PlayerTeam team, boolean createNew) {
        // Only name-tag visibility travels here; Minecraft also sends colour, prefix and other
        // settings.
        return new ClientboundSetPlayerTeamPacket(team.getName(), createNew ? Method.ADD : Method.CHANGE,
                team.getNameTagVisibility(), createNew ? List.copyOf(team.getPlayers()) : List.of());
    }
}
