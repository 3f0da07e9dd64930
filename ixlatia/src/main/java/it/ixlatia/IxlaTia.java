/*
 * Sets up the mod when Fabric initializes it: it loads the config, persistent state and playtime
 * stores, then registers the commands and the server hooks that drive everything else. The hooks
 * run startup tasks (self-test, a background playtime import from the logs, keep-inventory
 * enforcement) and per-tick updates for vanish, hide-and-seek, nicknames, fireworks, events,
 * playtime and lava frost walking. They also handle join and disconnect bookkeeping, a right-click
 * handler for hide-and-seek, and a shutdown sequence that cancels running activities before saving
 * state. Feature classes are called through static methods from these callbacks rather than
 * through instances held here.
 */
package it.ixlatia;

import it.ixlatia.command.EnchantCommands;
import it.ixlatia.command.EventCommand;
import it.ixlatia.command.FireworkCommand;
import it.ixlatia.command.HopperCommands;
import it.ixlatia.command.InfoModCommand;
import it.ixlatia.command.NascondinoCommand;
import it.ixlatia.command.NickCommand;
import it.ixlatia.command.PlaytimeCommand;
import it.ixlatia.command.IxlaTiaCommand;
import it.ixlatia.command.SparisciCommand;
import it.ixlatia.command.SpiaInventarioCommand;
import it.ixlatia.command.ToggleCommands;
import it.ixlatia.command.WaterElevatorCommand;
import it.ixlatia.feature.KeepInventoryGuard;
import it.ixlatia.game.HideAndSeek;
import it.ixlatia.perms.Perms;
import it.ixlatia.playtime.LogSessionImporter;
import it.ixlatia.playtime.PlaytimeStore;
import it.ixlatia.playtime.PlaytimeTracker;
import it.ixlatia.store.SirConfig;
import it.ixlatia.store.SirState;
import it.ixlatia.vanish.VanishManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.world.InteractionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IxlaTia implements ModInitializer {

    public static final String MOD_ID = "ixlatia";

    /**
     * Logger name shown in the server log for messages from this mod.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Sir Mod");

    @Override
    public void onInitialize() {
        // The three stores are loaded before any command or hook is registered, so no callback can
        // fire before their data has been read.
        SirConfig.load();
        SirState.load();
        PlaytimeStore.load();

        registerCommands();
        registerEvents();

        LOGGER.info("Sir Mod avviata. Gestore permessi: {}", Perms.backendName());
    }

    // -----------------------------------------------------------------------
    // Commands
    // -----------------------------------------------------------------------

    private void registerCommands() {
        // Fabric runs this lambda whenever it builds a command dispatcher, so the command trees
        // are added inside it rather than once during initialization.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) -> {
            SparisciCommand.register(dispatcher);
            NascondinoCommand.register(dispatcher);
            ToggleCommands.register(dispatcher);
            HopperCommands.register(dispatcher);
            EnchantCommands.register(dispatcher);
            EventCommand.register(dispatcher);
            FireworkCommand.register(dispatcher);
            SpiaInventarioCommand.register(dispatcher);
            NickCommand.register(dispatcher);
            PlaytimeCommand.register(dispatcher);
            InfoModCommand.register(dispatcher);
            WaterElevatorCommand.register(dispatcher);
            IxlaTiaCommand.register(dispatcher);
        });
    }

    // -----------------------------------------------------------------------
    // Event hooks
    // -----------------------------------------------------------------------

    private void registerEvents() {
        // Startup self-test.
        ServerLifecycleEvents.SERVER_STARTED.register(IxlaTiaSelfTest::run);

        // Import historical playtime from the server logs.
        ServerLifecycleEvents.SERVER_STARTED.register(this::importPlaytimeInBackground);

        // Enforce the keep-inventory settings on startup and on every tick.
        ServerLifecycleEvents.SERVER_STARTED.register(KeepInventoryGuard::enforce);
        // Enforcement is registered twice: once when the server has started and again at the start
        // of every tick, so it never waits more than one tick.
        ServerTickEvents.START_SERVER_TICK.register(KeepInventoryGuard::enforce);

        // Flush state on shutdown so nothing is lost
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Only a running game is cancelled; active() returns null when there is none.
            if (HideAndSeek.active() != null) {
                HideAndSeek.cancel(server);
            }
            it.ixlatia.feature.EventManager.cancel(server);
            it.ixlatia.feature.FireworkShows.cancel();
            // The tracker is stopped before PlaytimeStore.save runs, so anything it records while
            // stopping is included in the saved data.
            PlaytimeTracker.stop(server);
            SirState.save();
            PlaytimeStore.save();
        });

        // Autosmelt's cached data has to be rebuilt after a datapack reload.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success)
            -> it.ixlatia.feature.Autosmelt.invalidate());

        // Per-tick work
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            VanishManager.tick(server);
            // The active game is read once and reused, so the null check and the tick call see the
            // same instance.
            HideAndSeek game = HideAndSeek.active();
            if (game != null) {
                game.tick();
            }
            // Nicknames, firework shows and timed events.
            it.ixlatia.nick.NickManager.tick(server);
            it.ixlatia.feature.FireworkShows.tick(server);
            it.ixlatia.feature.EventManager.tick(server);

            // Playtime tracking.
            PlaytimeTracker.tick(server);

            // Frost Walker on lava, for every online player.
            for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Called for each online player every tick; the disconnect handler below calls
                // FrostWalkerLava.forget for a leaving player.
                it.ixlatia.feature.FrostWalkerLava.tick(player);
            }

        });

        // Playtime: start clock on join, stop on leave.
        ServerPlayConnectionEvents.JOIN.register((handler, s, server) -> {
            // The playtime clock starts first, and TeamSync is refreshed last, after hide-and-seek
            // and vanish have re-applied this player's state.
            PlaytimeTracker.onJoin(handler.player);
            // Re-apply hide-and-seek and vanish state on rejoin.
            HideAndSeek.onPlayerJoin(handler.player);
            VanishManager.onPlayerJoin(handler.player);
            it.ixlatia.visibility.TeamSync.refresh(server);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            PlaytimeTracker.onDisconnect(handler.player);
            it.ixlatia.feature.FrostWalkerLava.forget(handler.player);
            it.ixlatia.visibility.TeamSync.forget(handler.player);
            it.ixlatia.spy.SpyActivity.forget(handler.player.getUUID());
        });

        // Refresh the known-players cache whenever someone joins.
        ServerPlayConnectionEvents.JOIN.register((handler, s, server)
                -> it.ixlatia.spy.KnownPlayers.invalidate());

        // Hide-and-seek: clicking another player marks them found.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // UseEntityCallback fires on both client and server. Only the server side is handled,
            // and PASS lets vanilla and other handlers continue with the click.
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            HideAndSeek game = HideAndSeek.active();
            if (game == null) {
                return InteractionResult.PASS;
            }
            // The clicker and the clicked entity must both be server players; clicking a mob or
            // any other entity falls through to PASS.
            if (player instanceof net.minecraft.server.level.ServerPlayer seeker
                && entity instanceof net.minecraft.server.level.ServerPlayer target) {
                if (game.markFound(seeker, target)) {
                    // SUCCESS ends handling of the click here; when markFound returns false, the
                    // click passes on as normal.
                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.PASS;
        });
    }

    /**
     * Imports historical playtime from the server logs on a background thread.
     */
    private void importPlaytimeInBackground(net.minecraft.server.MinecraftServer server) {
        // Online names are captured on the calling server thread before the worker starts, so the
        // worker reads only this snapshot.
        var names = LogSessionImporter.snapshotNames(server);
        Thread worker = new Thread(() -> {
            var result = LogSessionImporter.run(names);
            // The store is saved and a summary logged only when the import found something;
            // otherwise the worker ends without output.
            if (result.foundAnything()) {
                PlaytimeStore.save();
                LOGGER.info("Tempo di gioco: importate {} sessioni da {} file di log ({}).",
                        result.sessionsFound(), result.filesRead(),
                        PlaytimeStore.format(result.secondsAdded()));
            }
        }, "IxlaTia-PlaytimeAutoImport");
        // A daemon thread does not keep the JVM alive, so a long import cannot hold up shutdown.
        // The handler below logs any exception that escapes the worker, so it is not lost with the
        // thread.
        worker.setDaemon(true);
        worker.setUncaughtExceptionHandler((t, e) ->
                LOGGER.error("Importazione automatica del tempo di gioco fallita", e));
        worker.start();
    }
}
