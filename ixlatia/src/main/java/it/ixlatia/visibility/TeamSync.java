package it.ixlatia.visibility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/**
 * Nasconde i cartellini-nome sfruttando il sistema team di Minecraft: ogni
 * giocatore riceve un team fittizio con visibilità dei cartellini impostata a
 * {@code NEVER}, i cui membri sono i giocatori di cui non deve vedere il nome.
 * Il team viene inviato solo quando l'insieme dei nascosti cambia.
 */
public final class TeamSync {

    /**
     * Single fixed name, so each player's client holds at most one such team; the remove packet
     * always targets this same team.
     */
    private static final String TEAM_NAME = "sm_nomi_off";

    /** Nomi nascosti inviati l'ultima volta a ciascun giocatore. */
    private static final Map<UUID, Set<String>> LAST_SENT = new HashMap<>();

    private TeamSync() {}

    /** Riallinea la visibilità dei cartellini per tutti i giocatori connessi. */
    public static void refresh(MinecraftServer server) {
        List<ServerPlayer> all = server.getPlayerList().getPlayers();
        for (ServerPlayer viewer : all) {
            Set<String> hidden = new HashSet<>();
            for (ServerPlayer target : all) {
                // The viewer is never put in their own team.
                if (target != viewer && !Visibility.canSeeNameTag(viewer, target)) {
                    hidden.add(target.getScoreboardName());
                }
            }
            // A viewer with no entry gets null here, so their first refresh always sends, even
            // when nothing is hidden.
            Set<String> previous = LAST_SENT.get(viewer.getUUID());
            if (hidden.equals(previous)) {
                continue; // nessun cambiamento: niente pacchetti
            }
            send(viewer, hidden);
            // Stored only after sending. The set is not modified afterwards, so it stays the
            // reference for the next comparison.
            LAST_SENT.put(viewer.getUUID(), hidden);
        }
    }

    private static void send(ServerPlayer viewer, Set<String> hidden) {
        // The team is rebuilt from scratch each time instead of sending member differences.
        PlayerTeam team = buildTeam(hidden);
        // Rimuove sempre prima l'eventuale team precedente, poi lo ricrea con
        // i membri attuali (solo se ce ne sono).
        viewer.connection.send(ClientboundSetPlayerTeamPacket.createRemovePacket(team));
        // An empty set sends only the removal, so every name becomes visible again.
        if (!hidden.isEmpty()) {
            viewer.connection.send(
                    ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(team, true));
        }
    }

    private static PlayerTeam buildTeam(Set<String> members) {
        // A throwaway scoreboard: the team never exists on the server's scoreboard, only in
        // packets to this viewer.
        PlayerTeam team = new PlayerTeam(new Scoreboard(), TEAM_NAME);
        team.setNameTagVisibility(Team.Visibility.NEVER);
        team.setSeeFriendlyInvisibles(false);
        team.getPlayers().addAll(members);
        return team;
    }

    /** Rimuove il team fittizio a tutti i connessi e svuota lo stato. */
    public static void clearFor(MinecraftServer server) {
        // Members do not matter for removal; only the team name is used.
        PlayerTeam team = buildTeam(Set.of());
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            viewer.connection.send(ClientboundSetPlayerTeamPacket.createRemovePacket(team));
        }
        LAST_SENT.clear();
    }

    /** Dimentica lo stato inviato a un giocatore. */
    public static void forget(ServerPlayer player) {
        LAST_SENT.remove(player.getUUID());
    }
}
