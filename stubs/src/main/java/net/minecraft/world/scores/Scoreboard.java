// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard: the teams by name and each scoreboard name's team.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    public @Nullable PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public boolean addPlayerToTeam(String member, PlayerTeam team) {
        PlayerTeam old = teamOf.get(member);
        if (old == team) return false;
        if (old != null) removePlayerFromTeam(member, old);
        teamOf.put(member, team);
        team.getPlayers().add(member);
        return true;
    }

    public void removePlayerFromTeam(String member, PlayerTeam team) {
        if (teamOf.get(member) != team)
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        teamOf.remove(member);
        team.getPlayers().remove(member);
    }
}
