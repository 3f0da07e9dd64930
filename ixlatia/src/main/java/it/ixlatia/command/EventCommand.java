/*
 * Exposes the event tools under /evento (status, stop, announcements, countdowns and random draws)
 * plus a /sorteggio shortcut, all gated by one permission at the default operator level. Each
 * handler checks its text arguments and hands the real work to the static EventManager. It turns
 * EventManager's return values into feedback and into the command result: the candidate count for
 * a draw, the number of stopped events for ferma, and 0 on failure.
 */
package it.ixlatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import it.ixlatia.feature.EventManager;
import it.ixlatia.perms.Perms;
import it.ixlatia.util.Msg;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Commands for timed events, announcements and giveaways.
 */
public final class EventCommand {

    public static final String PERM = "ixlatia.evento";

    private EventCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // This winner-count node is used under /evento sorteggio, where omitting it draws one
        // winner. The /sorteggio shortcut builds its own node with the same 1-100 range and
        // handler.
        RequiredArgumentBuilder<CommandSourceStack, Integer> drawWinners =
            Commands.argument("numeroVincitori",
                    IntegerArgumentType.integer(1, 100))
                .executes(ctx -> draw(ctx, IntegerArgumentType.getInteger(ctx, "numeroVincitori")));

        dispatcher.register(Commands.literal("evento")
            .requires(Perms.require(PERM, Perms.DEFAULT_OP_LEVEL))
            .executes(EventCommand::status)
            .then(Commands.literal("stato").executes(EventCommand::status))
            .then(Commands.literal("ferma").executes(EventCommand::stop))
            .then(Commands.literal("annuncia")
                .then(Commands.argument("messaggio", StringArgumentType.greedyString())
                    .executes(EventCommand::announce)))
            .then(Commands.literal("countdown")
                .then(Commands.argument("secondi", IntegerArgumentType.integer(1, 999999))
                    .then(Commands.argument("messaggio", StringArgumentType.greedyString())
                        .executes(EventCommand::countdown))))
            .then(Commands.literal("sorteggio")
                .executes(ctx -> draw(ctx, 1))
                .then(drawWinners)));

        // Shortcut for /evento sorteggio, with the same permission.
        dispatcher.register(Commands.literal("sorteggio")
            .requires(Perms.require(PERM, Perms.DEFAULT_OP_LEVEL))
            .executes(ctx -> draw(ctx, 1))
            .then(Commands.argument("numeroVincitori", IntegerArgumentType.integer(1, 100))
                .executes(ctx -> draw(ctx, IntegerArgumentType.getInteger(ctx, "numeroVincitori")))));
    }

    private static int announce(CommandContext<CommandSourceStack> ctx) {
        // Trimming makes an all-spaces message count as empty, so it is rejected.
        String message = StringArgumentType.getString(ctx, "messaggio").trim();
        if (message.isEmpty()) {
            ctx.getSource().sendFailure(Msg.warn("Scrivi un messaggio da annunciare."));
            return 0;
        }
        EventManager.announce(ctx.getSource().getServer(), message);
        return 1;
    }

    private static int countdown(CommandContext<CommandSourceStack> ctx) {
        int seconds = IntegerArgumentType.getInteger(ctx, "secondi");
        String name = StringArgumentType.getString(ctx, "messaggio").trim();
        // With an empty name, the || short-circuits, so no countdown is started. Otherwise a false
        // return from startCountdown is reported as a countdown already running.
        if (name.isEmpty() || !EventManager.startCountdown(ctx.getSource().getServer(), seconds, name)) {
            ctx.getSource().sendFailure(Msg.warn(
                name.isEmpty() ? "Scrivi il nome dell'evento."
                               : "C'e' gia' un countdown. Usa /evento ferma."));
            return 0;
        }
        return 1;
    }

    private static int draw(CommandContext<CommandSourceStack> ctx, int winners) {
        int candidates = EventManager.startDraw(ctx.getSource().getServer(), winners);
        // startDraw returns 0 when no draw was started, for example when one is already running or
        // there are too few eligible players.
        if (candidates == 0) {
            ctx.getSource().sendFailure(Msg.warn(
                "Sorteggio non avviato: controlla che non ce ne sia gia' uno e che ci "
                    + "siano abbastanza giocatori non spettatori e non spariti."));
            return 0;
        }
        // Example: 3 winners and 10 candidates give "Estraggo 3 vincitori fra 10 candidati." and a
        // result of 10.
        ctx.getSource().sendSuccess(() -> Msg.ok("Estraggo " + winners + " vincitor"
            + (winners == 1 ? "e" : "i") + " fra " + candidates + " candidati."), true);
        return candidates;
    }

    private static int stop(CommandContext<CommandSourceStack> ctx) {
        // The number of cancelled events is both shown to the sender and returned as the command
        // result.
        int stopped = EventManager.cancel(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Msg.ok("Eventi temporizzati fermati: " + stopped + "."), true);
        return stopped;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        // Status always succeeds with result 1, whatever EventManager.status reports.
        ctx.getSource().sendSuccess(() -> Msg.info(EventManager.status()), false);
        return 1;
    }
}
