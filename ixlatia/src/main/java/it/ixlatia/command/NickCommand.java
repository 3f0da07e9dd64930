/*
 * Registers the Brigadier tree for /nick, which sets, clears, shows and lists fake coloured names.
 * Each branch passes its target player to apply, clear or status, or runs list with no target. The
 * first three check PERM_SELF themselves when the sender is acting on their own player, validate
 * the input, and only then change anything. Writes go through NickManager.set, while reads come
 * from NickManager.hasNick and SirState, which hold the nickname state the handlers share. Each
 * handler returns 0 on failure, 1 on success, and list returns the number of rows shown.
 */
package it.ixlatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import it.ixlatia.nick.NickManager;
import it.ixlatia.perms.Perms;
import it.ixlatia.store.SirState;
import it.ixlatia.util.ChatColours;
import it.ixlatia.util.Msg;
import it.ixlatia.util.ProfileCompat;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Nomi falsi e colorati.
 *
 * @see NickManager
 */
public final class NickCommand {

    /**
     * Permission for acting on your own player; handlers check it explicitly because the root
     * requirement can also be met by the other two.
     */
    public static final String PERM_SELF = "ixlatia.nick";
    /**
     * Permission for targeting another player and for the player-argument branches of every
     * subcommand.
     */
    public static final String PERM_OTHERS = "ixlatia.nick.altri";
    /**
     * Permission for /nick elenco; holding only this still makes the root /nick node visible.
     */
    public static final String PERM_LIST = "ixlatia.nick.elenco";

    /** Lunghezza massima del soprannome: oltre non ci sta nella tab. */
    private static final int MAX_LENGTH = 16;

    /**
     * Suggests colour names for the colore argument by matching the lowercased typed text as a
     * prefix; on empty input every colour name passes startsWith and is offered.
     */
    private static final SuggestionProvider<CommandSourceStack> COLOURS = (context, builder) -> {
        String word = builder.getRemaining().toLowerCase(Locale.ROOT);

        for (ChatFormatting colour : ChatFormatting.values()) {
            String name = ChatColours.name(colour);
            // ChatColours.isColour filters out entries of ChatFormatting that are not colours, so
            // only those names are suggested even when the prefix matches.
            if (ChatColours.isColour(colour) && name.startsWith(word)) {
                builder.suggest(name);
            }
        }

        return builder.buildFuture();
    };

    private NickCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Literal children togli, elenco and stato come before the soprannome argument, and
        // Brigadier prefers a matching literal, so typing one of those bare words runs the
        // subcommand instead of setting it as a nickname.
        dispatcher.register(Commands.literal("nick")
                .requires(source -> Perms.check(source, PERM_SELF)
                        || Perms.check(source, PERM_OTHERS)
                        || Perms.check(source, PERM_LIST))

                // /nick togli  -->  torna a chiamarti col tuo nome.
                .then(Commands.literal("togli")
                        .executes(context -> clear(context, context.getSource().getPlayerOrException()))
                        // /nick togli <giocatore>
                        .then(Commands.argument("giocatore", EntityArgument.player())
                                .requires(Perms.require(PERM_OTHERS))
                                .executes(context -> clear(context, EntityArgument.getPlayer(context, "giocatore")))))

                // /nick elenco
                .then(Commands.literal("elenco")
                        .requires(Perms.require(PERM_LIST))
                        .executes(NickCommand::list))

                // /nick stato [<giocatore>]
                .then(Commands.literal("stato")
                        .executes(context -> status(context, context.getSource().getPlayerOrException()))
                        .then(Commands.argument("giocatore", EntityArgument.player())
                                .requires(Perms.require(PERM_OTHERS))
                                .executes(context -> status(context, EntityArgument.getPlayer(context, "giocatore")))))

                // /nick <giocatore> <soprannome> [<colore>]  -->  lo fa ad altri
                .then(Commands.argument("giocatore", EntityArgument.player())
                        .requires(Perms.require(PERM_OTHERS))
                        .then(Commands.argument("soprannome", StringArgumentType.string())
                                .executes(context -> apply(context,
                                        EntityArgument.getPlayer(context, "giocatore"),
                                        null))
                                .then(Commands.argument("colore", StringArgumentType.word())
                                        .suggests(COLOURS)
                                        .executes(context -> apply(context,
                                                EntityArgument.getPlayer(context, "giocatore"),
                                                StringArgumentType.getString(context, "colore"))))))

                // /nick <soprannome> [<colore>]
                .then(Commands.argument("soprannome", StringArgumentType.string())
                        .executes(context -> apply(context,
                                context.getSource().getPlayerOrException(),
                                null))
                        .then(Commands.argument("colore", StringArgumentType.word())
                                .suggests(COLOURS)
                                .executes(context -> apply(context,
                                        context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "colore"))))));
    }

    /**
     * Shared by both set branches; colourWord is null when the colore argument was omitted.
     */
    private static int apply(CommandContext<CommandSourceStack> context, ServerPlayer target,
                             String colourWord) throws CommandSyntaxException {
        // Reference comparison with the source entity: from the console getEntity() is not a
        // player, so this check only applies when a player targets themselves.
        if (context.getSource().getEntity() == target
                && !Perms.check(context.getSource(), PERM_SELF)) {
            context.getSource().sendFailure(Msg.warn("Non hai il permesso " + PERM_SELF + "."));
            return 0;
        }

        // StringArgumentType.string() accepts quoted text, so the nickname may contain spaces and
        // must be checked here.
        String nickname = StringArgumentType.getString(context, "soprannome");

        if (nickname.isBlank()) {
            context.getSource().sendFailure(Msg.warn("Il soprannome non puo' essere vuoto."));
            return 0;
        }

        // The limit is on String.length(), i.e. UTF-16 units; a 17-character nickname is rejected,
        // 16 is accepted.
        if (nickname.length() > MAX_LENGTH) {
            context.getSource().sendFailure(Msg.warn("Massimo " + MAX_LENGTH
                    + " caratteri, altrimenti non ci sta nella tab."));
            return 0;
        }

        // colore: se non lo scrivi, e' bianco.
        ChatFormatting colour = ChatFormatting.WHITE;

        // An unknown colour word fails the whole command before NickManager.set, so no partial
        // change is stored.
        if (colourWord != null) {
            ChatFormatting parsed = ChatColours.parse(colourWord);

            if (parsed == null) {
                context.getSource().sendFailure(Msg.warn("Colore sconosciuto: " + colourWord
                        + ". Scrivine uno fra quelli suggeriti."));
                return 0;
            }

            colour = parsed;
        }

        // Stores the nickname only after every check above has passed.
        NickManager.set(target, nickname, colour);

        target.sendSystemMessage(Msg.ok("Adesso ti chiami ")
                .append(Component.literal(nickname).withStyle(colour))
                .append(Component.literal(".")));

        // The sender gets a separate confirmation only when targeting someone else; the true flag
        // lets the server echo it to admins as vanilla admin commands do.
        if (context.getSource().getEntity() != target) {
            context.getSource().sendSuccess(() -> Msg.ok("Soprannome di "
                    + ProfileCompat.name(target) + " cambiato."), true);
        }

        return 1;
    }

    /**
     * Removes a nickname; the same PERM_SELF rule as apply guards self-targeting.
     */
    private static int clear(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        if (context.getSource().getEntity() == target
                && !Perms.check(context.getSource(), PERM_SELF)) {
            context.getSource().sendFailure(Msg.warn("Non hai il permesso " + PERM_SELF + "."));
            return 0;
        }

        // Checked first so clearing a player without a nickname reports an error instead of
        // silently calling set.
        if (!NickManager.hasNick(target.getUUID())) {
            context.getSource().sendFailure(Msg.warn(ProfileCompat.name(target)
                    + " non ha un soprannome."));
            return 0;
        }

        // Passing null for both name and colour is how a nickname is removed through
        // NickManager.set.
        NickManager.set(target, null, null);

        // ProfileCompat.name is read after the removal and is used here as the player's real name.
        target.sendSystemMessage(Msg.ok("Sei tornato a chiamarti "
                + ProfileCompat.name(target) + "."));

        if (context.getSource().getEntity() != target) {
            context.getSource().sendSuccess(() -> Msg.ok("Soprannome di "
                    + ProfileCompat.name(target) + " rimosso."), true);
        }

        return 1;
    }

    /**
     * Chi gira sotto falso nome, con accanto il nome reale.
     */
    private static int list(CommandContext<CommandSourceStack> context) {
        // The map comes from stored state, so it can include players who are not online.
        Map<UUID, SirState.StoredNick> nicks = SirState.allNicks();

        // An empty map returns 0, so the command reports failure to callers that check its result.
        if (nicks.isEmpty()) {
            context.getSource().sendSuccess(() -> Msg.info("Nessuno ha un soprannome."), false);
            return 0;
        }

        context.getSource().sendSuccess(() -> Msg.info("Soprannomi attivi ("
                + nicks.size() + "):"), false);

        // Rows follow the map's iteration order, one chat line per stored nickname.
        nicks.forEach((uuid, stored) -> {
            // Lookup by UUID on the live player list returns null for offline players.
            ServerPlayer online = context.getSource().getServer().getPlayerList().getPlayer(uuid);
            // se e' offline non c'e' un nome da leggere, c'e' solo l'UUID.
            String realName = online != null ? ProfileCompat.name(online) : uuid.toString();

            // Each row shows the nickname in its stored colour followed by the real name or UUID
            // in grey.
            context.getSource().sendSuccess(() -> Component.literal(" • ")
                            .withStyle(ChatFormatting.DARK_GRAY)
                            .append(Component.literal(stored.name)
                                    .withStyle(NickManager.colourOf(stored)))
                            .append(Component.literal(" = " + realName)
                                    .withStyle(ChatFormatting.GRAY)),
                    false);
        });

        return nicks.size();
    }

    /**
     * Shows which name a player currently appears under; the same self-permission check as apply
     * and clear applies.
     */
    private static int status(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        if (context.getSource().getEntity() == target
                && !Perms.check(context.getSource(), PERM_SELF)) {
            context.getSource().sendFailure(Msg.warn("Non hai il permesso " + PERM_SELF + "."));
            return 0;
        }

        // A null result means the player has no stored nickname.
        SirState.StoredNick stored = SirState.nick(target.getUUID());

        if (stored == null) {
            context.getSource().sendSuccess(() -> Msg.info(ProfileCompat.name(target)
                    + " usa il nome reale e non ha un nick."), false);
            return 0;
        }

        // Builds the message from the stored name and colour rather than from the player's current
        // display name.
        context.getSource().sendSuccess(() -> Msg.info(ProfileCompat.name(target)
                        + " appare come ")
                .append(Component.literal(stored.name).withStyle(NickManager.colourOf(stored))),
                false);
        return 1;
    }
}
