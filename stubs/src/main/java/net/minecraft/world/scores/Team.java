// Stand-in for Minecraft's net.minecraft.world.scores.Team: the rules a scoreboard team applies to its members.
package net.minecraft.world.scores;

public abstract class Team {
    /**
     * Minecraft has more values.
     */
    public enum Visibility { ALWAYS, NEVER }

    public enum CollisionRule { ALWAYS, NEVER }
}
