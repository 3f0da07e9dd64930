/*
 * Registers /playtime, which opens a window for the sender or prints playtime totals for a player
 * looked up by name through KnownPlayers. Totals for periods come from PlaytimeStore.total,
 * queried with string keys built as year "%04d", then "-MM", "-DD" and "-HH" appended in turn;
 * summary, period and week all produce keys in that same shape. The total since world creation
 * comes from VanillaPlaytime instead. The importa branch reads historic logs through
 * LogSessionImporter on a background daemon thread, saves the store there, and sends its report
 * back through the server thread.
 */
package it.ixlatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import it.ixlatia.perms.Perms;
import it.ixlatia.playtime.PlaytimeMenu;
import it.ixlatia.playtime.PlaytimeStore;
import it.ixlatia.spy.KnownPlayer;
import it.ixlatia.spy.KnownPlayers;
import it.ixlatia.util.Msg;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjusters;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/**
 * Tempo di gioco.
 * <ul>
 *   <li>{@code /playtime} &mdash; apre la finestra del tempo di gioco.</li>
 *   <li>{@code /playtime <giocatore>} &mdash; riepilogo chiaro a chat: dalla creazione del mondo,
 *       quest'anno, questo mese, oggi e in quest'ora.</li>
 *   <li>{@code /playtime periodo <giocatore> <periodo>} &mdash; un periodo specifico.</li>
 *   <li>{@code /playtime settimana <giocatore> <data>} &mdash; la settimana che contiene la data.</li>
 *   <li>{@code /playtime importa} &mdash; importa le sessioni storiche dai log del server.</li>
 * </ul>
 */
public final class PlaytimeCommand {

    /**
     * Base permission for /playtime; Perms.require is also given a number for it in register.
     */
    public static final String PERM = "ixlatia.playtime";
    /**
     * Needed for every branch that names another player: summary, periodo and settimana.
     */
    public static final String PERM_OTHERS = "ixlatia.playtime.altri";
    /**
     * Permission for rebuilding history from the server logs.
     */
    public static final String PERM_IMPORT = "ixlatia.playtime.importa";

    /**
     * Suggests the names of all KnownPlayers; SharedSuggestionProvider.suggest filters them
     * against what has already been typed.
     */
    private static final SuggestionProvider<CommandSourceStack> KNOWN = (context, builder) ->
            SharedSuggestionProvider.suggest(
                    KnownPlayers.all(context.getSource().getServer()).stream().map(KnownPlayer::name),
                    builder);

    private PlaytimeCommand() {
    }

    /**
     * Player arguments are plain strings, not entity selectors, so names are resolved later by
     * KnownPlayers.byName; the literals importa, periodo and settimana win over that string
     * argument when typed as bare words.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("playtime")
                .requires(Perms.require(PERM, 0))
                .executes(PlaytimeCommand::openWindow)
                // /playtime <giocatore>
                .then(Commands.argument("giocatore", StringArgumentType.string())
                        .requires(Perms.require(PERM_OTHERS))
                        .suggests(KNOWN)
                        .executes(PlaytimeCommand::summary))
                // /playtime importa
                .then(Commands.literal("importa")
                        .requires(Perms.require(PERM_IMPORT, 3))
                        .executes(PlaytimeCommand::runImport))
                // /playtime periodo <giocatore> <AAAA[-MM[-GG[-HH]]]>
                .then(Commands.literal("periodo")
                        .requires(Perms.require(PERM_OTHERS))
                        .then(Commands.argument("giocatore", StringArgumentType.string())
                                .suggests(KNOWN)
                                .then(Commands.argument("periodo", StringArgumentType.word())
                                        .executes(PlaytimeCommand::period))))
                // /playtime settimana <giocatore> <AAAA-MM-GG>
                .then(Commands.literal("settimana")
                        .requires(Perms.require(PERM_OTHERS))
                        .then(Commands.argument("giocatore", StringArgumentType.string())
                                .suggests(KNOWN)
                                .then(Commands.argument("data", StringArgumentType.word())
                                        .executes(PlaytimeCommand::week)))));
    }

    // -- importazione storico -------------------------------------------------

    /**
     * Recupera il tempo di gioco storico leggendo i log. Gira su un thread di sfondo:
     * su un server vecchio i log possono essere tanti, e la lettura non deve congelare il gioco.
     */
    private static int runImport(CommandContext<CommandSourceStack> context) {
        // Server and sender are captured here so the worker lambda can use them after this method
        // has returned.
        net.minecraft.server.MinecraftServer server = context.getSource().getServer();
        CommandSourceStack sender = context.getSource();
        // The name-to-UUID map is taken on the command thread before the worker starts, and the
        // worker uses only this map.
        java.util.Map<String, java.util.UUID> knownNames = it.ixlatia.playtime.LogSessionImporter.snapshotNames(server);

        sender.sendSuccess(() -> Msg.info(
                "Importazione avviata: leggo i log storici in background, puo' volerci un po' su un server vecchio."), true);

        // The worker runs the import and then saves PlaytimeStore, all off the server thread.
        Thread worker = new Thread(() -> {
            it.ixlatia.playtime.LogSessionImporter.Result result =
                    it.ixlatia.playtime.LogSessionImporter.run(knownNames);
            PlaytimeStore.save();

            // i messaggi tornano al gioco sul server thread
            server.execute(() -> {
                // Messages are sent inside server.execute so they reach chat from the server
                // thread; a result with nothing found sends one warning and stops.
                if (!result.foundAnything()) {
                    sender.sendFailure(Msg.warn(
                            "Nessuna sessione trovata. Controlla che ci siano file "
                                    + "\"aaaa-mm-gg-N.log\" o \".log.gz\" dentro la cartella logs del server "
                                    + "(anche in sottocartelle), diversi da latest.log."));
                    return;
                }

                sender.sendSuccess(() -> Msg.ok(result.sessionsFound() + " sessioni trovate in "
                        + result.filesRead() + " file, per un totale di "
                        + PlaytimeStore.format(result.secondsAdded()) + "."), true);

                // When the import found an earliest session, the new PlaytimeStore.firstStart() is
                // reported so admins see how far back detail now goes.
                if (result.earliestFound() != null) {
                    sender.sendSuccess(() -> Msg.info(
                            "Il dettaglio ora parte da " + PlaytimeStore.firstStart() + "."), true);
                }

                // Names that match no known player are skipped by the importer and only counted in
                // this report.
                if (result.unresolvedNames() > 0) {
                    sender.sendSuccess(() -> Msg.warn(result.unresolvedNames()
                            + " nomi nei log non sono stati riconosciuti come giocatori conosciuti "
                            + "e sono stati saltati."), true);
                }
            });
        }, "IxlaTia-PlaytimeImporter");

        // A daemon thread does not keep the JVM running if the server shuts down during an import.
        worker.setDaemon(true);
        // un errore non gestito nel thread finisce nel log della mod.
        worker.setUncaughtExceptionHandler((thread, error) ->
                it.ixlatia.IxlaTia.LOGGER.error("Importazione del tempo di gioco fallita", error));
        worker.start();

        // Returns 1 as soon as the thread starts; the outcome arrives later as chat messages.
        return 1;
    }

    // -- finestra -------------------------------------------------------------

    private static int openWindow(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // getPlayerOrException throws for a non-player source, so the window form of the command
        // only works in game.
        ServerPlayer viewer = context.getSource().getPlayerOrException();
        // The menu factory receives the server so PlaytimeMenu can read playtime data when it is
        // built.
        viewer.openMenu(new SimpleMenuProvider(
                (id, inventory, player) -> new PlaytimeMenu(id, inventory, context.getSource().getServer()),
                Component.literal("Tempo di gioco").withStyle(net.minecraft.ChatFormatting.GOLD)));
        return 1;
    }

    // -- riepilogo chiaro -----------------------------------------------------

    private static int summary(CommandContext<CommandSourceStack> context) {
        // The name typed by the sender; a failed lookup echoes it back in the error.
        String requested = StringArgumentType.getString(context, "giocatore");
        java.util.Optional<KnownPlayer> resolved =
                KnownPlayers.byName(context.getSource().getServer(), requested);
        if (resolved.isEmpty()) {
            context.getSource().sendFailure(Msg.warn("Nessun giocatore chiamato \"" + requested + "\"."));
            return 0;
        }
        KnownPlayer target = resolved.get();

        // The total since world creation comes from VanillaPlaytime, separate from the period keys
        // below.
        long total = it.ixlatia.playtime.VanillaPlaytime.totalSeconds(context.getSource().getServer(), target.id());
        // Zero or negative means nothing is recorded, and no other rows are printed.
        if (total <= 0) {
            context.getSource().sendFailure(Msg.warn(target.name() + " non ha ancora tempo registrato."));
            return 0;
        }

        context.getSource().sendSuccess(() -> Msg.info("Tempo di gioco di " + target.name() + ":"), false);
        // dal periodo piu' ampio al piu' stretto
        context.getSource().sendSuccess(() -> row("Dalla creazione del mondo", total), false);

        // LocalDateTime.now() uses the JVM default time zone to choose the current year, month,
        // day and hour.
        LocalDateTime now = LocalDateTime.now();
        // Each key extends the previous one; for example hour 9 adds "-09" to the day key, so the
        // four rows run from widest to narrowest.
        String year = String.format("%04d", now.getYear());
        String month = year + String.format("-%02d", now.getMonthValue());
        String day = month + String.format("-%02d", now.getDayOfMonth());
        String hour = day + String.format("-%02d", now.getHour());

        // These keys are effectively final locals, which is what lets the sendSuccess lambdas
        // capture them.
        context.getSource().sendSuccess(() -> row("Quest'anno", PlaytimeStore.total(target.id(), year)), false);
        context.getSource().sendSuccess(() -> row("Questo mese", PlaytimeStore.total(target.id(), month)), false);
        context.getSource().sendSuccess(() -> row("Oggi", PlaytimeStore.total(target.id(), day)), false);
        context.getSource().sendSuccess(() -> row("In quest'ora", PlaytimeStore.total(target.id(), hour)), false);

        // The creation date and PlaytimeStore.firstStart() are shown so readers can tell how much
        // of the world's life the period rows actually cover.
        context.getSource().sendSuccess(() -> Component.literal(
                        "  Mondo creato il " + it.ixlatia.playtime.VanillaPlaytime.worldCreated(context.getSource().getServer()))
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY), false);
        context.getSource().sendSuccess(() -> Component.literal(
                        "  I periodi qui sopra sono registrati da " + PlaytimeStore.firstStart())
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY), false);
        // Success even if some of the period rows are zero.
        return 1;
    }

    /**
     * Formats one row with the readable duration in green and PlaytimeStore.formatExact in grey
     * brackets, both from the same seconds value.
     */
    private static Component row(String label, long seconds) {
        return Component.literal("  " + label + ": ")
                .withStyle(net.minecraft.ChatFormatting.GRAY)
                .append(Component.literal(PlaytimeStore.format(seconds)).withStyle(net.minecraft.ChatFormatting.GREEN))
                .append(Component.literal("  (" + PlaytimeStore.formatExact(seconds) + ")")
                        .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    // -- /playtime periodo ----------------------------------------------------

    private static int period(CommandContext<CommandSourceStack> context) {
        // An unknown player is reported before the period text is parsed.
        java.util.Optional<KnownPlayer> resolved =
                KnownPlayers.byName(context.getSource().getServer(), StringArgumentType.getString(context, "giocatore"));
        if (resolved.isEmpty()) {
            context.getSource().sendFailure(Msg.warn("Giocatore sconosciuto."));
            return 0;
        }
        // A single word, so the hyphen-separated period must be typed without spaces.
        String raw = StringArgumentType.getString(context, "periodo");

        String prefix;
        String label;
        try {
            // The regexes only check shape; each branch then uses java.time parsing to reject
            // impossible values, e.g. month 13 or day 31 in a 30-day month throw here.
            if (raw.matches("\\d{4}")) {
                int year = Integer.parseInt(raw);
                // Year.of throws for out-of-range years; its return value is not used.
                Year.of(year); // valida
                prefix = String.format("%04d", year);
                label = "Anno " + year;
            } else if (raw.matches("\\d{4}-\\d{2}")) {
                // YearMonth.toString gives yyyy-MM, the same form as the month key built in
                // summary.
                YearMonth month = YearMonth.parse(raw);
                prefix = month.toString();
                label = "Mese " + prefix;
            } else if (raw.matches("\\d{4}-\\d{2}-\\d{2}")) {
                // LocalDate.toString gives yyyy-MM-dd, matching the day key shape.
                LocalDate day = LocalDate.parse(raw);
                prefix = day.toString();
                label = "Giorno " + prefix;
            } else if (raw.matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}")) {
                // The first ten characters are the date and everything after the third hyphen is
                // the hour, e.g. AAAA-MM-GG-07 gives hour 7.
                LocalDate day = LocalDate.parse(raw.substring(0, 10));
                int hour = Integer.parseInt(raw.substring(11));
                // Two digits allow up to 99, so hours above 23 are rejected by hand and reach the
                // same catch as a bad date.
                if (hour < 0 || hour > 23) throw new IllegalArgumentException();
                // Hour 7 produces the key suffix "-07" and the label "07:00-07:59".
                prefix = day + String.format("-%02d", hour);
                label = "Ora " + day + " " + String.format("%02d:00-%02d:59", hour, hour);
            } else {
                // Any other shape is routed to the shared error message through the catch below.
                throw new IllegalArgumentException();
            }
        } catch (Exception error) {
            // Every parse failure, from java.time or from the explicit throws, produces this
            // single message.
            context.getSource().sendFailure(Msg.warn(
                    "Periodo non valido. Usa AAAA, AAAA-MM, AAAA-MM-GG oppure AAAA-MM-GG-HH."));
            return 0;
        }

        KnownPlayer player = resolved.get();
        // One PlaytimeStore.total call with the chosen key gives the whole period.
        long seconds = PlaytimeStore.total(player.id(), prefix);
        context.getSource().sendSuccess(() -> Msg.info("Playtime di " + player.name() + ":"), false);
        context.getSource().sendSuccess(() -> row(label, seconds), false);
        return 1;
    }

    // -- /playtime settimana --------------------------------------------------

    private static int week(CommandContext<CommandSourceStack> context) {
        // Unlike period, the date is parsed before the player check, so an invalid date is
        // reported first even for an unknown player.
        java.util.Optional<KnownPlayer> resolved =
                KnownPlayers.byName(context.getSource().getServer(), StringArgumentType.getString(context, "giocatore"));
        LocalDate requested;
        try {
            // Only the ISO yyyy-MM-dd form is accepted here.
            requested = LocalDate.parse(StringArgumentType.getString(context, "data"));
        } catch (Exception error) {
            context.getSource().sendFailure(Msg.warn("Data non valida: usa AAAA-MM-GG."));
            return 0;
        }
        // The player check runs only after the date has parsed.
        if (resolved.isEmpty()) {
            context.getSource().sendFailure(Msg.warn("Giocatore sconosciuto."));
            return 0;
        }

        // previousOrSame keeps a Monday as it is; a Sunday moves back six days to the Monday of
        // the same week.
        LocalDate monday = requested.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        long seconds = 0;
        // Adds seven daily totals, Monday through Sunday, each keyed by the ISO date string of
        // that day.
        for (int day = 0; day < 7; day++) {
            seconds += PlaytimeStore.total(resolved.get().id(), monday.plusDays(day).toString());
        }

        // Copied into a new local because seconds is reassigned in the loop and a lambda can only
        // capture effectively final variables.
        long finalSeconds = seconds;
        // The label shows the Monday and the Sunday six days later.
        String label = "Settimana " + monday + " / " + monday.plusDays(6);
        context.getSource().sendSuccess(() -> Msg.info("Playtime di " + resolved.get().name() + ":"), false);
        context.getSource().sendSuccess(() -> row(label, finalSeconds), false);
        // Success even when all seven days are zero.
        return 1;
    }
}
