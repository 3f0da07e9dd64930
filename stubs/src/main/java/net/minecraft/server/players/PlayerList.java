// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the online players, their saved data, stats and op levels.
package net.minecraft.server.players;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.level.storage.PlayerDataStorage;
import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final PlayerDataStorage playerIo;
    private final Path statsDir;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server, PlayerDataStorage playerIo, Path statsDir) {
        this.server = server;
        this.playerIo = playerIo;
        this.statsDir = statsDir;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public @Nullable ServerPlayer getPlayer(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int getMaxPlayers() {
        return 20;
    }

    /** Logs the message on the server and sends it to every online player (overlay = action bar). */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : List.copyOf(players)) p.sendSystemMessage(message, overlay);
    }

    public ServerStatsCounter getPlayerStats(ServerPlayer player) {
        return stats.computeIfAbsent(player.getUUID(),
                id -> new ServerStatsCounter(server, statsDir.resolve(id + ".json")));
    }

    public void op(UUID id, int level) {
        if (level <= 0) ops.remove(id); else ops.put(id, Math.min(level, 4));
    }

    public int getOpLevel(UUID id) {
        return ops.getOrDefault(id, 0);
    }

    /** Loads the player's .dat, puts him in his level and the list, and announces the join. */
    public void placeNewPlayer(ServerPlayer player) {
        playerIo.load(player);
        player.level().addNewPlayer(player);
        players.add(player);
        getPlayerStats(player);
        broadcastSystemMessage(Component.empty().append(player.getDisplayName()).append(Component.literal(" joined the game"))
                .withStyle(ChatFormatting.YELLOW), false);
    }

    /** Saves the player's .dat and stats, closes his open menu, takes him out of the level and the list, and announces the leave. */
    public void remove(ServerPlayer player) {
        save(player);
        player.closeContainer();
        player.level().removePlayerImmediately(player);
        players.remove(player);
        stats.remove(player.getUUID());
        broadcastSystemMessage(Component.empty().append(player.getDisplayName()).append(Component.literal(" left the game"))
                .withStyle(ChatFormatting.YELLOW), false);
    }

    private void save(ServerPlayer player) {
        playerIo.save(player);
        getPlayerStats(player).save();
    }
}
