/*
 * Registers the /ixlatia management command and implements its handlers. The status handler reads
 * live config, the stored vanish set, the active hide-and-seek round, the firework queue and the
 * playtime start date, and prints one row per system through row. The save handler calls save on
 * the config, state and playtime stores. The reload handler loads the config first and then pushes
 * it into running systems. The test handler runs the self-test, and the permissions handler prints
 * a fixed list of permission nodes.
 */
package it.ixlatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import it.ixlatia.IxlaTia;
import it.ixlatia.IxlaTiaSelfTest;
import it.ixlatia.feature.Autosmelt;
import it.ixlatia.feature.FireworkShows;
import it.ixlatia.feature.KeepInventoryGuard;
import it.ixlatia.game.HideAndSeek;
import it.ixlatia.perms.Perms;
import it.ixlatia.playtime.PlaytimeStore;
import it.ixlatia.store.SirConfig;
import it.ixlatia.store.SirState;
import it.ixlatia.util.Msg;
import it.ixlatia.vanish.VanishManager;
import it.ixlatia.visibility.TeamSync;

import java.math.BigDecimal;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** {@code /ixlatia}: the management hub of the mod. */
public final class IxlaTiaCommand {
    /**
     * PERM guards the whole tree. PERM_RELOAD and PERM_TEST are extra checks on their own
     * branches, so reaching those branches needs both the root node and the branch node.
     */
    public static final String PERM = "ixlatia.gestione";
    public static final String PERM_RELOAD = "ixlatia.gestione.ricarica";
    public static final String PERM_TEST = "ixlatia.gestione.test";

    private IxlaTiaCommand() {
    }

    /**
     * Registers /ixlatia with all of its subcommands. Every branch inherits the root requirement,
     * so a source that fails PERM at level 3 never sees any of them.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bare command and the "stato" literal both route to status. "salva" and "permessi"
        // need only the root permission.
        dispatcher.register(Commands.literal("ixlatia")
                .requires(Perms.require(PERM, 3))
                .executes(IxlaTiaCommand::status)
                .then(Commands.literal("stato").executes(IxlaTiaCommand::status))
                .then(Commands.literal("salva").executes(IxlaTiaCommand::save))
                .then(Commands.literal("ricarica")
                        .requires(Perms.require(PERM_RELOAD, 3))
                        .executes(IxlaTiaCommand::reload))
                .then(Commands.literal("test")
                        .requires(Perms.require(PERM_TEST, 3))
                        .executes(IxlaTiaCommand::test))
                .then(Commands.literal("permessi").executes(IxlaTiaCommand::permissions)));
    }

    /**
     * Reports the live state of the mod in one line per system. The bare /ixlatia runs this as well
     * as /ixlatia stato.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        SirConfig config = SirConfig.get();
        // Falls back to "?" when no mod container with id "ixlatia" is loaded, so the header always
        // renders.
        String version = FabricLoader.getInstance().getModContainer(IxlaTia.MOD_ID)
                .map(m -> m.getMetadata().getVersion().getFriendlyString())
                .orElse("?");

        // Read once, so the phase, pause flag and seconds left shown below all come from the same
        // round object. A null result means no round is running.
        HideAndSeek game = HideAndSeek.active();

        ctx.getSource().sendSuccess(() -> Msg.info("Sir Mod " + version + " — Minecraft "
                + SharedConstants.getCurrentVersion().name()), false);
        row(ctx, "Permessi", Perms.backendName(), ChatFormatting.AQUA);
        row(ctx, "Spariti memorizzati", String.valueOf(SirState.vanishedPlayers().size()),
                ChatFormatting.LIGHT_PURPLE);
        // Renders the phase, then " (pausa)" only when paused, then the remaining seconds, for
        // example "<phase> (pausa), 42s".
        row(ctx, "Nascondino", game == null
                        ? "nessun round"
                        : game.phase() + (game.isPaused() ? " (pausa)" : "") + ", " + game.secondsLeft() + "s",
                ChatFormatting.YELLOW);
        // Zero is the sentinel for vanilla hopper speed. Any other value is shown as an exact
        // rate, for example 4 becomes "4/s esatti".
        row(ctx, "Hopper", config.hopperItemsPerSecond == 0
                ? "velocita' vanilla"
                : config.hopperItemsPerSecond + "/s esatti", ChatFormatting.GREEN);
        // Both multipliers go through factor, so 2.0 prints as "2x" and 1.50 as "1.5x".
        row(ctx, "Ascensori d'acqua", factor(config.waterElevatorUpMultiplier) + " salita, "
                + factor(config.waterElevatorDownMultiplier) + " discesa", ChatFormatting.AQUA);
        row(ctx, "Corruzione", "incantesimi " + onOff(config.corruptedEnchantsEnabled)
                + ", incudini " + onOff(config.corruptedAnvilEnabled), ChatFormatting.RED);
        row(ctx, "Fuochi in coda", String.valueOf(FireworkShows.queued()), ChatFormatting.GOLD);
        row(ctx, "Playtime dettagliato da", PlaytimeStore.firstStart(), ChatFormatting.GRAY);
        return 1;
    }

    private static int save(CommandContext<CommandSourceStack> ctx) {
        // The stores are saved one after another. If one throws, the later ones are skipped and no
        // success message is sent.
        SirConfig.save();
        SirState.save();
        PlaytimeStore.save();
        ctx.getSource().sendSuccess(() -> Msg.ok("Configurazione, stato e playtime salvati."), false);
        return 1;
    }

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        // The config must load first, because the invalidate, enforce, sync and refresh calls that
        // follow work from the freshly loaded settings.
        SirConfig.load();
        Autosmelt.invalidate();
        // Re-apply the reloaded settings to everything that is already running.
        KeepInventoryGuard.enforce(ctx.getSource().getServer());
        VanishManager.syncTabList(ctx.getSource().getServer());
        VanishManager.syncWaypoints(ctx.getSource().getServer());
        TeamSync.refresh(ctx.getSource().getServer());
        // A running round picks up the new settings too.
        HideAndSeek game = HideAndSeek.active();
        if (game != null) {
            game.settingsChanged();
        }
        // The second argument is true only here, so the reload is also broadcast to other
        // operators and the server log. The other replies in this class pass false.
        ctx.getSource().sendSuccess(() -> Msg.ok("config.json ricaricato e sistemi risincronizzati."), true);
        return 1;
    }

    private static int test(CommandContext<CommandSourceStack> ctx) {
        // The run is synchronous, so the chat confirmation is sent only after the self-test
        // returns.
        IxlaTiaSelfTest.run(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Msg.ok("Diagnostica completata. Il dettaglio e' nella console."), false);
        return 1;
    }

    private static int permissions(CommandContext<CommandSourceStack> ctx) {
        // This is fixed text, not read from the registered commands, so it stays accurate only
        // while it matches the permission constants used across the command classes.
        List<String> nodes = List.of(
                "sparisci: ixlatia.sparisci, .altri, .elenco, .vedi",
                "nascondino: ixlatia.nascondino.avvia, .stato, .impostazioni",
                "abilita': ixlatia.autosmelt[.altri], ixlatia.indistruttibile[.altri]",
                "trasporti: ixlatia.velocitahopper, ixlatia.filtrohopper[.altri], ixlatia.velocitaascensore",
                "corruzione: ixlatia.enchantcorrotti, ixlatia.anvilcorrotte",
                "staff: ixlatia.spiainventario[.modifica/.elenco], ixlatia.nick[.altri/.elenco]",
                "tempo: ixlatia.playtime[.altri/.importa]",
                "eventi: ixlatia.fuochi[.altri], ixlatia.evento",
                "gestione: ixlatia.gestione[.ricarica/.test]");
        ctx.getSource().sendSuccess(() -> Msg.info("Nodi LuckPerms principali:"), false);
        for (String n : nodes) {
            ctx.getSource().sendSuccess(() -> Component.literal(" • " + n).withStyle(ChatFormatting.GRAY), false);
        }
        // The return value is the number of node rows sent, which is 9 here.
        return nodes.size();
    }

    /**
     * Each row is a two-space indent and a dark-grey label, followed by the value in the given
     * colour.
     */
    private static void row(CommandContext<CommandSourceStack> ctx, String label, String value, ChatFormatting colour) {
        ctx.getSource().sendSuccess(() -> Component.literal("  " + label + ": ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(value).withStyle(colour)), false);
    }

    private static String onOff(boolean on) {
        return on ? "ON" : "OFF";
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest string form, so 0.1 stays "0.1" rather
     * than a long binary expansion. toPlainString avoids scientific notation: 10.0 strips to 1E+1
     * but still prints as "10x".
     */
    static String factor(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() + "x";
    }
}
