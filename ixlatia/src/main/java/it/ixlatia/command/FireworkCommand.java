/*
 * Registers the /fuochi command tree and maps each branch onto FireworkShows. The branches start a
 * named preset show, launch one custom rocket built from a shape, a colour list and an optional
 * style, report the queue, list the presets, or empty the queue. Show and rocket both take an
 * optional "su <giocatore>" suffix that swaps the sender's level and position for the target
 * player's and names that player in the reply. Unknown names typed into free-text arguments are
 * reported with sendFailure and a result of 0 instead of an exception. Successful handlers return
 * 1 or a count.
 */
package it.ixlatia.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import it.ixlatia.feature.FireworkShows;
import it.ixlatia.perms.Perms;
import it.ixlatia.util.Msg;
import it.ixlatia.util.ProfileCompat;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.phys.Vec3;

/**
 * /fuochi: spettacoli predefiniti e razzi singoli scelti a mano, lanciati
 * qui o sopra un giocatore.
 */
public final class FireworkCommand {

    /**
     * PERM gates the whole tree; every "su" branch also requires PERM_OTHERS, so aiming at another
     * player needs both permissions.
     */
    public static final String PERM = "ixlatia.fuochi";
    public static final String PERM_OTHERS = "ixlatia.fuochi.altri";

    /**
     * Suggestions are only hints: word() accepts any token, so the handlers still validate each
     * name through the FireworkShows lookups.
     */
    private static final SuggestionProvider<CommandSourceStack> PRESETS =
            (ctx, b) -> SharedSuggestionProvider.suggest(FireworkShows.presetNames(), b);
    private static final SuggestionProvider<CommandSourceStack> SHAPES =
            (ctx, b) -> SharedSuggestionProvider.suggest(FireworkShows.shapeNames(), b);
    private static final SuggestionProvider<CommandSourceStack> COLOURS =
            (ctx, b) -> SharedSuggestionProvider.suggest(FireworkShows.colourNames(), b);
    /**
     * Must stay in step with the switch in rocket, the only place styles are interpreted; a name
     * suggested here but missing there fails as "Stile sconosciuto".
     */
    private static final SuggestionProvider<CommandSourceStack> STYLES =
            (ctx, b) -> SharedSuggestionProvider.suggest(new String[] {"completo", "scia", "scintillio", "pulito"}, b);

    private FireworkCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Without "su", the show uses the sender's own level and position and passes onPlayer as
        // null, so the reply says "qui".
        var show = literal("spettacolo")
                .then(argument("tipo", StringArgumentType.word()).suggests(PRESETS)
                        .executes(c -> show(c, c.getSource().getLevel(), c.getSource().getPosition(), null))
                        .then(literal("su").requires(Perms.require(PERM_OTHERS))
                                .then(argument("giocatore", EntityArgument.player())
                                        .executes(c -> {
                                            // getPlayer throws CommandSyntaxException when the
                                            // selector does not resolve to a player; the lambda
                                            // lets it reach Brigadier, which reports it.
                                            var target = EntityArgument.getPlayer(c, "giocatore");
                                            return show(c, target.level(), target.position(), target);
                                        }))));

        // forma and colori are both required, while stile is optional and defaults to "completo"
        // (trail and twinkle on). Both executable depths carry their own "su" branch, so the
        // default also applies when aiming at a player.
        var rocket = literal("razzo")
                .then(argument("forma", StringArgumentType.word()).suggests(SHAPES)
                        .then(argument("colori", StringArgumentType.word()).suggests(COLOURS)
                                .executes(c -> rocket(c, c.getSource().getLevel(),
                                        c.getSource().getPosition(), "completo", null))
                                .then(literal("su").requires(Perms.require(PERM_OTHERS))
                                        .then(argument("giocatore", EntityArgument.player())
                                                .executes(c -> rocketOnPlayer(c, "completo"))))
                                .then(argument("stile", StringArgumentType.word()).suggests(STYLES)
                                        .executes(c -> rocket(c, c.getSource().getLevel(),
                                                c.getSource().getPosition(),
                                                StringArgumentType.getString(c, "stile"), null))
                                        .then(literal("su").requires(Perms.require(PERM_OTHERS))
                                                .then(argument("giocatore", EntityArgument.player())
                                                        .executes(c -> rocketOnPlayer(c,
                                                                StringArgumentType.getString(c, "stile"))))))));

        // Bare /fuochi runs status; elenco and ferma need only the root permission.
        dispatcher.register(literal("fuochi")
                .requires(Perms.require(PERM))
                .executes(FireworkCommand::status)
                .then(show)
                .then(rocket)
                .then(literal("elenco").executes(FireworkCommand::list))
                .then(literal("ferma").executes(FireworkCommand::stop)));
    }

    private static int show(CommandContext<CommandSourceStack> c, ServerLevel level,
                            Vec3 at, ServerPlayer onPlayer) {
        String raw = StringArgumentType.getString(c, "tipo");
        FireworkShows.Preset preset = FireworkShows.preset(raw);
        if (preset == null) {
            c.getSource().sendFailure(Msg.warn("Spettacolo sconosciuto: " + raw + ". Usa /fuochi elenco."));
            return 0;
        }
        // The number of rockets FireworkShows.show scheduled is echoed in the reply and becomes
        // the command result. The true flag also broadcasts the feedback to operators.
        int scheduled = FireworkShows.show(level, at, preset);
        String where = onPlayer == null ? "qui" : "su " + ProfileCompat.name(onPlayer);
        c.getSource().sendSuccess(() -> Msg.ok("Spettacolo " + preset.key() + " avviato " + where
                + " con " + scheduled + " razzi sicuri."), true);
        return scheduled;
    }

    /**
     * Shared by both "su" leaves. The style arrives as a parameter because the shallower leaf has
     * no stile argument, and reading it there from the context would fail.
     */
    private static int rocketOnPlayer(CommandContext<CommandSourceStack> c, String style) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "giocatore");
        return rocket(c, player.level(), player.position(), style, player);
    }

    private static int rocket(CommandContext<CommandSourceStack> c, ServerLevel level,
                              Vec3 at, String style, ServerPlayer onPlayer) {
        String shapeName = StringArgumentType.getString(c, "forma");
        String colours = StringArgumentType.getString(c, "colori");
        // Both lookups run before either check, so an unknown shape is reported first even when
        // the colours are also bad.
        FireworkExplosion.Shape shape = FireworkShows.shape(shapeName);
        int[] palette = FireworkShows.colours(colours);
        if (shape == null) {
            c.getSource().sendFailure(Msg.warn("Forma sconosciuta: " + shapeName + "."));
            return 0;
        }
        // An empty array means colours() recognised none of the names in the argument, for example
        // a misspelt "rosso+bianco".
        if (palette.length == 0) {
            c.getSource().sendFailure(Msg.warn("Nessun colore riconosciuto in: " + colours + "."));
            return 0;
        }
        boolean trail;
        boolean twinkle;
        // Lower-casing with Locale.ROOT makes matching independent of the server locale. For
        // example, "SCIA" becomes "scia" and sets trail true, twinkle false.
        switch (style.toLowerCase(Locale.ROOT)) {
            case "completo" -> { trail = true; twinkle = true; }
            case "scia" -> { trail = true; twinkle = false; }
            case "scintillio" -> { trail = false; twinkle = true; }
            case "pulito" -> { trail = false; twinkle = false; }
            default -> {
                c.getSource().sendFailure(Msg.warn("Stile sconosciuto: " + style
                        + ". Usa completo, scia, scintillio o pulito."));
                return 0;
            }
        }
        // The rocket starts one block above the chosen point (y + 1), while show passes its point
        // unchanged.
        FireworkShows.launch(level, at.add(0, 1, 0), shape, palette, trail, twinkle);
        // Unlike show and stop, this feedback goes only to the sender (false).
        c.getSource().sendSuccess(() -> Msg.ok("Razzo " + shapeName + " lanciato"
                + (onPlayer == null ? "." : " su " + ProfileCompat.name(onPlayer) + ".")), false);
        return 1;
    }

    /**
     * Reports how many rockets FireworkShows still holds in its queue; the result is always 1.
     */
    private static int status(CommandContext<CommandSourceStack> c) {
        c.getSource().sendSuccess(() -> Msg.info("Razzi ancora in coda: "
                + FireworkShows.queued() + ". Usa /fuochi elenco per le coreografie."), false);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        c.getSource().sendSuccess(() -> Msg.info("Spettacoli: "
                + String.join(", ", FireworkShows.presetNames()) + "."), false);
        c.getSource().sendSuccess(() -> Component.literal("  Esempio: /fuochi spettacolo cuore")
                .withStyle(ChatFormatting.GRAY), false);
        c.getSource().sendSuccess(() -> Component.literal("  Razzo: /fuochi razzo stella rosso+bianco completo")
                .withStyle(ChatFormatting.GRAY), false);
        // The result is the number of preset names, matching what was just printed.
        return FireworkShows.presetNames().size();
    }

    private static int stop(CommandContext<CommandSourceStack> c) {
        // cancel returns how many queued rockets it removed; that count is broadcast and returned,
        // and it is 0 when nothing was queued.
        int cleared = FireworkShows.cancel();
        c.getSource().sendSuccess(() -> Msg.ok("Spettacolo fermato: "
                + cleared + " razzi ancora in coda rimossi."), true);
        return cleared;
    }
}
