// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam: a named team of scoreboard names with its rules.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Collection<String> getPlayers() { return players; }

    public Visibility getNameTagVisibility() { return nameTagVisibility; }

    public void setNameTagVisibility(Visibility visibility) { this.nameTagVisibility = visibility; }

    /**
     * This setter and the next store nothing here; Minecraft keeps both values on the team.
     */
    public void setCollisionRule(CollisionRule rule) { }

    public void setSeeFriendlyInvisibles(boolean value) { }
}
