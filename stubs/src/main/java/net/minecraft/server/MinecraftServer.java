// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: levels, players, commands and the tick loop of a dedicated server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.CachedUserNameToIdResolver;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.minecraft.world.scores.Scoreboard;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

    /** The services the mod reaches through services(): here only the name cache. */
    public record Services(CachedUserNameToIdResolver nameToIdCache) {
    }

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Services services;
    private final Scoreboard scoreboard = new Scoreboard();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private boolean running = true;
    private boolean stopped;

    private MinecraftServer(Path gameDir) {
        Path world = gameDir.resolve("world");
        try {
            for (String dir : List.of("world/playerdata", "world/stats", "config", "logs"))
                Files.createDirectories(gameDir.resolve(dir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        services = new Services(new CachedUserNameToIdResolver(gameDir.resolve("usercache.json")));
        playerList = new PlayerList(this, new PlayerDataStorage(world.resolve("playerdata").toFile(), registryAccess()),
                world.resolve("stats"));
    }

    /** Boots the loader and the game, creates the server with its folders, levels and commands, fires SERVER_STARTED. */
    public static MinecraftServer start(Path gameDir) {
        long begin = System.nanoTime();
        System.setProperty("ixlatia.gameDir", gameDir.toAbsolutePath().toString());
        Launch.boot();
        Bootstrap.bootStrap();
        LOGGER.info("Starting minecraft server");
        MinecraftServer server = new MinecraftServer(gameDir.toAbsolutePath());
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END))
            server.levels.put(key, new ServerLevel(server, key));
        server.commands = new Commands();
        LOGGER.info(String.format("Done (%.3fs)! For help, type \"help\"", (System.nanoTime() - begin) / 1e9));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    /** One game tick: queued tasks, START_SERVER_TICK, every level, play time, END_SERVER_TICK. */
    public void tickServer() {
        runPendingTasks();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : levels.values()) level.tick();
        // Play time is counted here once per server tick for each online player; in Minecraft each
        // player's own tick awards it, along with the other time statistics.
        for (ServerPlayer player : playerList.getPlayers())
            playerList.getPlayerStats(player).increment(Stats.CUSTOM, Stats.PLAY_TIME, 1);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Runs the tasks handed to execute(), on the calling (server) thread. */
    public void runPendingTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** A player connects: offline-mode UUID from the name, his saved data loaded, JOIN fired. */
    public ServerPlayer connect(String name) {
        // Minecraft's server has no such method, since players arrive through network logins; here
        // a name alone makes an online player, without any login.
        if (playerList.getPlayer(name) != null) throw new IllegalStateException(name + " is already online");
        UUID id = offlineId(name);
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(id, name));
        player.connection = new ServerGamePacketListenerImpl(this, player);
        services.nameToIdCache().add(new NameAndId(id, name));
        playerList.placeNewPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, this);
        return player;
    }

    /** A player disconnects: DISCONNECT fired, his data and stats saved, removed from the game. */
    public void disconnect(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        playerList.remove(player);
    }

    /** Fires SERVER_STOPPING once, then disconnects (and so saves) every online player. */
    public void stopServer() {
        if (stopped) return;
        stopped = true;
        running = false;
        LOGGER.info("Stopping the server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        LOGGER.info("Saving players");
        // Only the players are disconnected and saved here; Minecraft's stopServer also saves
        // every level.
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) disconnect(player);
    }

    /** Asks the loop driving this server to stop after the current tick. */
    public void halt() {
        // Minecraft's halt takes a flag for waiting on the server thread; here it only clears
        // running and returns.
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs a command line as the console (permission level 4). */
    public void runConsole(String line) {
        commands.performPrefixedCommand(new CommandSourceStack(this, overworld(), null, 4, "Server"), line);
    }

    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    public ServerStatus.Players playerStatus() {
        return buildPlayerStatus();
    }

    private ServerStatus.Players buildPlayerStatus() {
        List<NameAndId> sample = new ArrayList<>();
        for (ServerPlayer p : playerList.getPlayers()) sample.add(new NameAndId(p.getUUID(), p.getGameProfile().name()));
        return new ServerStatus.Players(playerList.getMaxPlayers(), playerList.getPlayers().size(), List.copyOf(sample));
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile.id());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public Services services() {
        return services;
    }

    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
