/*
 * Registers the /nascondino Brigadier command tree and turns each subcommand into calls on the
 * HideAndSeek round. The two start paths collect the online non-spectator players, pick the
 * seekers at random or by name, and hand both lists to launch, which starts a round with the
 * shared DEFAULTS settings. Every other subcommand works on HideAndSeek.active() and reports
 * failure when no round is running. Settings edits go through settingsOf: before a round they
 * change DEFAULTS, and during a round they change that round's settings, after which the round is
 * told through settingsChanged.
 */
package it.ixlatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import it.ixlatia.game.HideAndSeek;
import it.ixlatia.game.HideSettings;
import it.ixlatia.perms.Perms;
import it.ixlatia.util.Msg;
import it.ixlatia.util.ProfileCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * Il comando del gioco del Nascondino: avvio con cercatori scelti o a sorte, pausa e
 * ripresa, modifica del tempo, regole e l'indizio a comando.
 */
public final class NascondinoCommand {

    /**
     * Permission nodes. PERM_START guards avvia and ferma, and PERM_SETTINGS guards impostazioni,
     * tempo, pausa, riprendi and indizio. PERM_STATUS sits on the root node, so a source lacking
     * it reaches no subcommand at all.
     */
    public static final String PERM_START = "ixlatia.nascondino.avvia";
    public static final String PERM_STATUS = "ixlatia.nascondino.stato";
    public static final String PERM_SETTINGS = "ixlatia.nascondino.impostazioni";

    /**
     * Le regole preparate per il prossimo round, usate quando non c'e' un round in corso.
     */
    private static final HideSettings DEFAULTS = new HideSettings();

    /** Tabulatore sul nome di una regola, partendo da quello che si e' gia' scritto. */
    private static final SuggestionProvider<CommandSourceStack> SETTING_KEYS = (context, builder) -> {
        // Offers the keys of whichever settings settingsOf picks. Before the prefix test the typed
        // text is lowercased, so "TEM" is tested as "tem" against keys exactly as they are stored.
        for (String key : settingsOf(context).keys()) {
            if (key.startsWith(builder.getRemaining().toLowerCase(Locale.ROOT))) {
                builder.suggest(key);
            }
        }
        return builder.buildFuture();
    };

    /** Tabulatore sul valore: si/no per le regole booleane, altrimenti minimo, valore attuale e massimo. */
    private static final SuggestionProvider<CommandSourceStack> SETTING_VALUES = (context, builder) -> {
        // Reads the already parsed "regola" argument. An unknown key yields no suggestions instead
        // of an error, because a completion request must still answer.
        HideSettings.Setting setting = settingsOf(context).find(StringArgumentType.getString(context, "regola"));
        if (setting == null) {
            return builder.buildFuture();
        }
        if (setting.kind() == HideSettings.Kind.BOOLEAN) {
            builder.suggest("si");
            builder.suggest("no");
        } else {
            // Suggests the lower bound, the current value and the upper bound, so the player sees
            // the allowed range while typing.
            builder.suggest(String.valueOf(setting.min()));
            builder.suggest(setting.currentAsText());
            builder.suggest(String.valueOf(setting.max()));
        }
        return builder.buildFuture();
    };

    /**
     * Hiding time used when secondiPerNascondersi is left out of an avvia command.
     */
    private static final int DEFAULT_HIDE_SECONDS = 30;
    /**
     * Shared bounds of 1 to 999999 seconds. HIDE_SECONDS is the same instance under a second name,
     * so changing SECONDS changes both.
     */
    private static final IntegerArgumentType SECONDS = IntegerArgumentType.integer(1, 999_999);
    private static final IntegerArgumentType HIDE_SECONDS = SECONDS;

    /**
     * Holds only static members and is never instantiated.
     */
    private NascondinoCommand() {
    }

    /**
     * Builds the whole tree once. SEEKER_SUGGESTIONS is declared lower down but is read here only
     * when register runs, after static initialization has finished.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Example: "/nascondino avvia casuale 2 300" runs startRandom with 2 seekers, 300 seconds
        // of search and the default 30 seconds of hiding. Adding a final "60" passes 60 as the
        // hiding time instead.
        LiteralArgumentBuilder<CommandSourceStack> randomBranch = literal("casuale")
                .then(argument("numeroCercatori", IntegerArgumentType.integer(1, 100))
                        .then(argument("secondiRicerca", SECONDS)
                                .executes(context -> startRandom(context, DEFAULT_HIDE_SECONDS))
                                .then(argument("secondiPerNascondersi", HIDE_SECONDS)
                                        .executes(context -> startRandom(context,
                                                IntegerArgumentType.getInteger(context, "secondiPerNascondersi"))))));

        // The seekers argument uses StringArgumentType.string(), so a quoted value such as
        // "Anna,Bob" arrives as one string that startChosen splits itself.
        LiteralArgumentBuilder<CommandSourceStack> chosenBranch = literal("scelti")
                .then(argument("cercatori", StringArgumentType.string())
                        .suggests(SEEKER_SUGGESTIONS)
                        .then(argument("secondiRicerca", SECONDS)
                                .executes(context -> startChosen(context, DEFAULT_HIDE_SECONDS))
                                .then(argument("secondiPerNascondersi", HIDE_SECONDS)
                                        .executes(context -> startChosen(context,
                                                IntegerArgumentType.getInteger(context, "secondiPerNascondersi"))))));

        // Both start modes inherit the PERM_START requirement from this node.
        LiteralArgumentBuilder<CommandSourceStack> startBranch = literal("avvia")
                .requires(Perms.require(PERM_START))
                .then(randomBranch)
                .then(chosenBranch);

        LiteralArgumentBuilder<CommandSourceStack> settingsBranch = literal("impostazioni")
                .requires(Perms.require(PERM_SETTINGS))
                .executes(NascondinoCommand::listSettings)
                .then(argument("regola", StringArgumentType.word())
                        .suggests(SETTING_KEYS)
                        .then(argument("valore", StringArgumentType.word())
                                .suggests(SETTING_VALUES)
                                .executes(NascondinoCommand::changeSetting)));

        // imposta fissa il tempo rimasto, aggiungi lo sposta (anche all'indietro)
        LiteralArgumentBuilder<CommandSourceStack> timeBranch = literal("tempo")
                .requires(Perms.require(PERM_SETTINGS))
                .then(literal("imposta")
                        .then(argument("secondi", SECONDS)
                                .executes(context -> changeTime(context, false))))
                .then(literal("aggiungi")
                        .then(argument("secondi", IntegerArgumentType.integer(-999_999, 999_999))
                                .executes(context -> changeTime(context, true))));

        // partecipanti and stato carry no extra requirement beyond the root's PERM_STATUS check.
        dispatcher.register(literal("nascondino")
                .requires(Perms.require(PERM_STATUS, 0))
                .then(startBranch)
                .then(settingsBranch)
                .then(timeBranch)
                .then(literal("pausa")
                        .requires(Perms.require(PERM_SETTINGS))
                        .executes(NascondinoCommand::pause))
                .then(literal("riprendi")
                        .requires(Perms.require(PERM_SETTINGS))
                        .executes(NascondinoCommand::resume))
                .then(literal("indizio")
                        .requires(Perms.require(PERM_SETTINGS))
                        .executes(NascondinoCommand::hintNow))
                .then(literal("partecipanti")
                        .executes(NascondinoCommand::participants))
                .then(literal("ferma")
                        .requires(Perms.require(PERM_START))
                        .executes(NascondinoCommand::stop))
                .then(literal("stato")
                        .executes(NascondinoCommand::status)));
    }

    /**
     * Validates the player count and then delegates the random pick to HideAndSeek. Each failure
     * returns 0 so Brigadier treats the command as unsuccessful.
     */
    private static int startRandom(CommandContext<CommandSourceStack> context, int hideSeconds) {
        MinecraftServer server = context.getSource().getServer();
        int seekerCount = IntegerArgumentType.getInteger(context, "numeroCercatori");
        int seekSeconds = IntegerArgumentType.getInteger(context, "secondiRicerca");
        List<ServerPlayer> everyone = eligiblePlayers(server);
        if (everyone.size() < 2) {
            context.getSource().sendFailure(Msg.warn("Servono almeno 2 giocatori online per il nascondino."));
            return 0;
        }
        // At least one hider must remain. Example: with 5 eligible players, 4 seekers are accepted
        // and leave 1 hider, while 5 are refused.
        if (seekerCount >= everyone.size()) {
            context.getSource().sendFailure(Msg.warn("Troppi cercatori: online ci sono " + everyone.size()
                    + " giocatori, ne serve almeno uno da nascondere."));
            return 0;
        }
        List<ServerPlayer> chosenSeekers = HideAndSeek.pickRandomSeekers(everyone, seekerCount);
        return launch(context, server, everyone, chosenSeekers, hideSeconds, seekSeconds);
    }

    /**
     * Resolves each typed name to an eligible online player, collecting every name it cannot
     * resolve before deciding.
     */
    private static int startChosen(CommandContext<CommandSourceStack> context, int hideSeconds) {
        MinecraftServer server = context.getSource().getServer();
        String raw = StringArgumentType.getString(context, "cercatori");
        int seekSeconds = IntegerArgumentType.getInteger(context, "secondiRicerca");
        List<ServerPlayer> everyone = eligiblePlayers(server);
        if (everyone.size() < 2) {
            context.getSource().sendFailure(Msg.warn("Servono almeno 2 giocatori online per il nascondino."));
            return 0;
        }
        List<ServerPlayer> seekers = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        // Commas and semicolons both separate names, and empty pieces are skipped. Example:
        // "Anna,,Bob;" yields Anna and Bob.
        for (String name : raw.split("[,;]")) {
            String trimmed = name.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            ServerPlayer found = ProfileCompat.onlineByName(server, trimmed);
            // A name that is offline or belongs to a spectator counts as unknown. A name repeated
            // in the list is silently kept once.
            if (found == null || !everyone.contains(found)) {
                unknown.add(trimmed);
            } else if (!seekers.contains(found)) {
                seekers.add(found);
            }
        }
        // A single unknown name aborts the whole start, so no round begins with a partial seeker
        // list.
        if (!unknown.isEmpty()) {
            context.getSource().sendFailure(Msg.warn("Non trovo questi giocatori online: "
                    + String.join(", ", unknown) + ". Separa i nomi con la virgola, tra virgolette: \"Anna,Bob\"."));
            return 0;
        }
        // Reached when the input held only separators, for example ",;".
        if (seekers.isEmpty()) {
            context.getSource().sendFailure(Msg.warn("Nessun cercatore valido selezionato."));
            return 0;
        }
        // Example: with 3 eligible players, naming all 3 as seekers is refused because no hider
        // would remain.
        if (seekers.size() >= everyone.size()) {
            context.getSource().sendFailure(Msg.warn("Devi lasciare almeno un giocatore da nascondere."));
            return 0;
        }
        return launch(context, server, everyone, seekers, hideSeconds, seekSeconds);
    }

    /**
     * Everyone who is not a seeker becomes a hider. The round gets the DEFAULTS instance itself,
     * so the settings prepared beforehand carry into it.
     */
    private static int launch(CommandContext<CommandSourceStack> context, MinecraftServer server,
                              List<ServerPlayer> everyone, List<ServerPlayer> seekers,
                              int hideSeconds, int seekSeconds) {
        List<ServerPlayer> hiders = new ArrayList<>(everyone);
        hiders.removeAll(seekers);
        // il round parte con le regole preparate con /nascondino impostazioni
        HideAndSeek game = HideAndSeek.start(server, seekers, hiders, hideSeconds, seekSeconds, DEFAULTS);
        // A null result means no round was started, and the message reports that one is already
        // running.
        if (game == null) {
            context.getSource().sendFailure(Msg.warn("C'e' gia' un round in corso. Usa /nascondino ferma."));
            return 0;
        }
        // The counts come from the local lists that were passed to start.
        context.getSource().sendSuccess(() -> Msg.ok("Round avviato: " + seekers.size() + " cercatori, "
                + hiders.size() + " nascosti."), false);
        return 1;
    }

    /**
     * Checks for an active round first so that ferma with nothing running reports an error instead
     * of succeeding silently.
     */
    private static int stop(CommandContext<CommandSourceStack> context) {
        if (HideAndSeek.active() == null) {
            context.getSource().sendFailure(Msg.warn("Non c'e' nessun round in corso."));
            return 0;
        }
        HideAndSeek.cancel(context.getSource().getServer());
        return 1;
    }

    /**
     * Returns 0 when no round is running, even though an informational line is still sent.
     */
    private static int status(CommandContext<CommandSourceStack> context) {
        HideAndSeek game = HideAndSeek.active();
        if (game == null) {
            context.getSource().sendSuccess(() -> Msg.info("Nessun round in corso."), false);
            return 0;
        }
        // Any phase other than HIDING or SEEKING is shown as "finita".
        String phase = game.phase() == HideAndSeek.Phase.HIDING ? "nascondersi"
                : game.phase() == HideAndSeek.Phase.SEEKING ? "ricerca" : "finita";
        context.getSource().sendSuccess(() -> Msg.info("Fase: " + phase + (game.isPaused() ? " (IN PAUSA)" : "")
                + " | tempo rimasto: " + Msg.clock(game.secondsLeft())
                + " | cercatori: " + game.playersWithRole(HideAndSeek.Role.SEEKER).size()
                + " | nascosti: " + game.playersWithRole(HideAndSeek.Role.HIDER).size()), false);
        return 1;
    }

    /**
     * pause() returning false while a round exists is reported as "already paused". The true flag
     * on sendSuccess also relays the feedback to other operators, as vanilla commands do.
     */
    private static int pause(CommandContext<CommandSourceStack> context) {
        HideAndSeek game = HideAndSeek.active();
        if (game == null || !game.pause()) {
            context.getSource().sendFailure(Msg.warn(game == null
                    ? "Non c'e' nessun round in corso." : "Il round e' gia' in pausa."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Msg.ok("Nascondino in pausa: timer e gioco fermati."), true);
        return 1;
    }

    /**
     * Mirrors pause: a false result from resume() is reported as "not paused".
     */
    private static int resume(CommandContext<CommandSourceStack> context) {
        HideAndSeek game = HideAndSeek.active();
        if (game == null || !game.resume()) {
            context.getSource().sendFailure(Msg.warn(game == null
                    ? "Non c'e' nessun round in corso." : "Il round non e' in pausa."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Msg.ok("Nascondino ripreso."), true);
        return 1;
    }

    /**
     * A missing round and a refused hint share one message, which names the search phase and the
     * unpaused state as the conditions.
     */
    private static int hintNow(CommandContext<CommandSourceStack> context) {
        HideAndSeek game = HideAndSeek.active();
        if (game == null || !game.sendHintNow()) {
            context.getSource().sendFailure(Msg.warn("L'indizio si puo' inviare durante la ricerca, non in pausa."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Msg.ok("Indizio inviato ai cercatori."), false);
        return 1;
    }

    /**
     * Both role lists are mapped to names and sorted case-insensitively. An empty list is shown as
     * "nessuno online" rather than as a blank.
     */
    private static int participants(CommandContext<CommandSourceStack> context) {
        HideAndSeek game = HideAndSeek.active();
        if (game == null) {
            context.getSource().sendFailure(Msg.warn("Non c'e' nessun round in corso."));
            return 0;
        }
        String seekers = game.playersWithRole(HideAndSeek.Role.SEEKER).stream()
                .map(ProfileCompat::name).sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.joining(", "));
        String hiders = game.playersWithRole(HideAndSeek.Role.HIDER).stream()
                .map(ProfileCompat::name).sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.joining(", "));
        context.getSource().sendSuccess(() -> Msg.info("Cercatori: " + (seekers.isEmpty() ? "nessuno online" : seekers)), false);
        context.getSource().sendSuccess(() -> Msg.info("Nascosti: " + (hiders.isEmpty() ? "nessuno online" : hiders)), false);
        return 1;
    }

    /**
     * Le regole da mostrare, o su cui agire: quelle del round in corso se c'e', altrimenti
     * quelle preparate.
     */
    private static HideSettings settingsOf(CommandContext<CommandSourceStack> context) {
        // The live round's settings take precedence. DEFAULTS are touched only when no round is
        // active.
        HideAndSeek game = HideAndSeek.active();
        return game != null ? game.settings() : DEFAULTS;
    }

    /** Le regole che il prossimo round erediterebbe. */
    public static HideSettings preparedDefaults() {
        // Returns the shared instance itself, so a caller that changes it also changes what the
        // next round starts with.
        return DEFAULTS;
    }

    /**
     * The header line tells whether edits apply immediately. The return value is the number of
     * settings listed.
     */
    private static int listSettings(CommandContext<CommandSourceStack> context) {
        HideSettings current = settingsOf(context);
        boolean live = HideAndSeek.active() != null;
        context.getSource().sendSuccess(() -> Msg.info(live
                ? "Regole del round in corso (cambiarle ha effetto subito):"
                : "Regole preparate per il prossimo round:"), false);
        for (HideSettings.Setting setting : current.all()) {
            // Boolean settings show "si/no", and numeric ones show their range. Example: min 0 and
            // max 10 give "0-10".
            String range = setting.kind() == HideSettings.Kind.BOOLEAN ? "si/no"
                    : setting.min() + "-" + setting.max();
            // Each row shows the key, the current value, the range and the description, each in
            // its own colour.
            Component row = Component.literal(" • ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(setting.key()).withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(" = ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(setting.currentAsText()).withStyle(ChatFormatting.GREEN))
                    .append(Component.literal("  (" + range + ")  ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(setting.description()).withStyle(ChatFormatting.GRAY));
            // The row is built inside the loop body, so the supplier returns this iteration's
            // Component.
            context.getSource().sendSuccess(() -> row, false);
        }
        return current.all().size();
    }

    /**
     * Finds the setting, parses the value by the setting's kind, checks the range, and writes the
     * value through the setting's setter. Any failure returns 0 before anything is written.
     */
    private static int changeSetting(CommandContext<CommandSourceStack> context) {
        HideSettings current = settingsOf(context);
        String key = StringArgumentType.getString(context, "regola");
        String raw = StringArgumentType.getString(context, "valore");
        HideSettings.Setting setting = current.find(key);
        if (setting == null) {
            context.getSource().sendFailure(Msg.warn("Regola sconosciuta: " + key
                    + ". Usa /nascondino impostazioni per l'elenco."));
            return 0;
        }
        if (setting.kind() == HideSettings.Kind.BOOLEAN) {
            Boolean parsed = parseBoolean(raw);
            if (parsed == null) {
                context.getSource().sendFailure(Msg.warn("Per " + setting.key() + " scrivi si oppure no."));
                return 0;
            }
            setting.setBool().accept(parsed);
        } else {
            int parsed;
            try {
                // Text that is not a number is rejected here with the allowed range in the
                // message. Example: "abc" for a setting from 0 to 10 fails here.
                parsed = Integer.parseInt(raw.trim());
            } catch (NumberFormatException error) {
                context.getSource().sendFailure(Msg.warn("Per " + setting.key() + " serve un numero fra "
                        + setting.min() + " e " + setting.max() + "."));
                return 0;
            }
            // Bounds are inclusive. Example: with min 0 and max 10, both 0 and 10 are accepted and
            // 11 is refused.
            if (parsed < setting.min() || parsed > setting.max()) {
                context.getSource().sendFailure(Msg.warn(setting.key() + " accetta valori fra "
                        + setting.min() + " e " + setting.max() + "."));
                return 0;
            }
            setting.setInt().accept(parsed);
        }
        context.getSource().sendSuccess(() -> Msg.ok(setting.key() + " ora vale "
                + setting.currentAsText() + "."), true);
        // The running round is notified only after the write, so it sees the new value. When only
        // DEFAULTS changed, nothing is notified.
        HideAndSeek game = HideAndSeek.active();
        if (game != null) {
            game.settingsChanged();
        }
        return 1;
    }

    /** Si, no e i loro sinonimi; null se il testo non e' riconosciuto. */
    @Nullable
    private static Boolean parseBoolean(String raw) {
        // Input is trimmed and lowercased with Locale.ROOT before matching, so "SÌ" matches "sì"
        // and "ON" matches "on". Anything not listed returns null.
        switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "si":
            case "sì":
            case "true":
            case "vero":
            case "1":
            case "on":
            case "acceso":
                return Boolean.TRUE;
            case "no":
            case "false":
            case "falso":
            case "0":
            case "off":
            case "spento":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /**
     * imposta sets the remaining time to 1 to 999999 seconds. aggiungi shifts it by -999999 to
     * 999999 seconds.
     */
    private static int changeTime(CommandContext<CommandSourceStack> context, boolean relative) {
        HideAndSeek game = HideAndSeek.active();
        if (game == null) {
            context.getSource().sendFailure(Msg.warn("Non c'e' nessun round in corso."));
            return 0;
        }
        int seconds = IntegerArgumentType.getInteger(context, "secondi");
        if (relative) {
            game.addSeconds(seconds);
        } else {
            game.setSecondsLeft(seconds);
        }
        // The message reads secondsLeft() back from the round, so it shows the value the round
        // actually holds after the change.
        context.getSource().sendSuccess(() -> Msg.ok("Tempo rimasto: "
                + Msg.clock(game.secondsLeft()) + "."), true);
        return 1;
    }

    /**
     * Tutti i giocatori online tranne gli spettatori.
     */
    private static List<ServerPlayer> eligiblePlayers(MinecraftServer server) {
        // The list of candidates used for picking seekers and checking names. Spectators are left
        // out, so they are never placed in a round.
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isSpectator()) {
                result.add(player);
            }
        }
        return result;
    }

    /** Suggerisce i nomi online dopo ogni virgola. */
    private static final SuggestionProvider<CommandSourceStack> SEEKER_SUGGESTIONS = (context, builder) -> {
        String current = builder.getRemaining();
        int lastComma = current.lastIndexOf(',');
        // Everything up to and including the last comma is kept as typed, and only the name after
        // it is completed. For example, "Anna,Bo" gives prefix "Anna," and partial "bo", so the
        // suggestion is "Anna,Bob", in quotes, since an unquoted argument ends at the comma. With
        // no comma, lastComma is -1: the prefix is empty and the partial is the whole input.
        String prefix = lastComma < 0 ? "" : current.substring(0, lastComma + 1);
        String partial = current.substring(lastComma + 1).toLowerCase(Locale.ROOT);
        // Every online player, spectators included, is offered here, even though startChosen later
        // rejects spectators as unknown.
        for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
            String name = ProfileCompat.name(player);
            if (name.toLowerCase(Locale.ROOT).startsWith(partial)) {
                // A lone name is suggested bare. Once a comma appears, the suggestion is wrapped
                // in quotes and any quote already typed is dropped from the prefix, so typing
                // "Anna,Bo with an opening quote still yields "Anna,Bob" with a single pair of
                // quotes.
                builder.suggest(lastComma < 0 ? name : "\"" + prefix.replace("\"", "") + name + "\"");
            }
        }
        // Completes with whatever suggestions were added, which may be none.
        return builder.buildFuture();
    };
}
