package it.ixlatia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * One stand-in server with the mod loaded by the stand-in Fabric Loader, shared by the tests of
 * this JVM, driven as the console or as a player.
 */
final class TestServer {

    static final Path GAME = Path.of("target", "test-game").toAbsolutePath();

    private static MinecraftServer server;

    private TestServer() {
    }

    /**
     * Synchronized so that tests running at once start a single server, never two.
     */
    static synchronized MinecraftServer server() {
        if (server == null) {
            try (Stream<Path> old = Files.exists(GAME) ? Files.walk(GAME) : Stream.empty()) {
                // Reverse order deletes files before their folders, since a folder is deleted only
                // once it is empty; a failed delete is ignored.
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server = MinecraftServer.start(GAME);
        }
        return server;
    }

    /** The online player of that name, connecting it first, with the given operator level. */
    static ServerPlayer player(String name, int opLevel) {
        MinecraftServer server = server();
        ServerPlayer player = server.getPlayerList().getPlayer(name);
        if (player == null) {
            player = server.connect(name);
        }
        // Set on every call, so a player left over from an earlier test gets the level asked for
        // now.
        server.getPlayerList().op(player.getUUID(), opLevel);
        return player;
    }

    /** Runs a command as the player; returns the lines the player received meanwhile. */
    static List<String> run(ServerPlayer player, String command) {
        // Counted before the command, so only lines caused by this command are returned.
        int from = player.connection.lines.size();
        server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return received(player, from);
    }

    /** Runs a console line (operator level 4); returns the log lines written meanwhile. */
    static List<String> console(String command) {
        return line(command);
    }

    /** Runs a line of the start's console (net.minecraft.server.Main); returns the log lines written meanwhile. */
    static List<String> line(String line) {
        // The log file is read whole on each call; only the lines past this count are returned.
        int from = log().size();
        Main.handle(server(), line);
        // Lets work the command queued on the server finish before the log is read.
        server().runPendingTasks();
        List<String> log = log();
        return List.copyOf(log.subList(from, log.size()));
    }

    static List<String> received(ServerPlayer player, int from) {
        List<String> lines = player.connection.lines;
        return List.copyOf(lines.subList(from, lines.size()));
    }

    /** Whether any of the lines contains the text. */
    static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    /** Whether the reply shows the hopper speed, i.e. /velocitahopper was let through. */
    static boolean shown(List<String> reply) {
        return has(reply, "Velocita' hopper");
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server().tickServer();
        }
    }

    static List<String> log() {
        try {
            return Files.readAllLines(GAME.resolve("logs/latest.log"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
