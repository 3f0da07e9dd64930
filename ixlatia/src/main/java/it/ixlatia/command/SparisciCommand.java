/*
 * Builds the /sparisci tree and its handlers for toggling, forcing, querying and listing vanish
 * state. Every state-changing route ends in apply, which reads the current state from
 * VanishManager, works out the target state (a null wanted means flip), and calls vanish or
 * unvanish only when the state actually changes. The root accepts any of three permission nodes,
 * so the self-targeting handlers re-check PERM_SELF themselves. Branches that target another
 * player rely on their own PERM_OTHERS requirement.
 */
package it.ixlatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.ixlatia.perms.Perms;
import it.ixlatia.store.SirState;
import it.ixlatia.util.Msg;
import it.ixlatia.util.ProfileCompat;
import it.ixlatia.vanish.VanishManager;
import it.ixlatia.visibility.TeamSync;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** {@code /sparisci}: self vanish, admin vanish and vanishlist. */
public final class SparisciCommand {
    public static final String PERM_SELF = "ixlatia.sparisci";
    public static final String PERM_OTHERS = "ixlatia.sparisci.altri";
    public static final String PERM_LIST = "ixlatia.sparisci.elenco";

    private SparisciCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The root is reachable with any one of the three nodes, so someone holding only .altri or
        // .elenco can use their branches. For the same reason, setSelf cannot assume PERM_SELF is
        // held.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("sparisci")
                .requires(src -> Perms.check(src, PERM_SELF)
                        || Perms.check(src, PERM_OTHERS)
                        || Perms.check(src, PERM_LIST))
                .executes(ctx -> setSelf(ctx, null));

        // /sparisci <player> toggles another player.
        root.then(Commands.argument("giocatore", EntityArgument.player())
                .requires(Perms.require(PERM_OTHERS))
                .executes(ctx -> setOther(ctx, null)));

        // attiva / disattiva, each with an optional player operand.
        root.then(stateBranch("attiva", true));
        // Both literals are built by stateBranch and differ only in the forced value they pass.
        root.then(stateBranch("disattiva", false));

        // The argument-less "stato" has no requires, so statusSelf performs the PERM_SELF check at
        // run time.
        root.then(Commands.literal("stato")
                .executes(SparisciCommand::statusSelf)
                .then(Commands.argument("giocatore", EntityArgument.player())
                        .requires(Perms.require(PERM_OTHERS))
                        .executes(SparisciCommand::statusOther)));

        root.then(Commands.literal("elenco")
                .requires(Perms.require(PERM_LIST))
                .executes(SparisciCommand::list));

        // Forces a full visibility resync for everyone.
        root.then(Commands.literal("aggiorna")
                .requires(Perms.require(PERM_OTHERS))
                .executes(ctx -> {
                    // This runs the same resync sequence (tab list, waypoints, team refresh) that
                    // the reload in IxlaTiaCommand performs after loading the config.
                    VanishManager.syncTabList(ctx.getSource().getServer());
                    VanishManager.syncWaypoints(ctx.getSource().getServer());
                    TeamSync.refresh(ctx.getSource().getServer());
                    ctx.getSource().sendSuccess(
                            () -> Msg.ok("Visibilita' risincronizzata per tutti."), false);
                    return 1;
                }));

        dispatcher.register(root);
    }

    /**
     * The boxed wanted value passed here is never null, so these branches always force a state and
     * never toggle.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> stateBranch(String literal, boolean wanted) {
        return Commands.literal(literal)
                .executes(ctx -> setSelf(ctx, wanted))
                .then(Commands.argument("giocatore", EntityArgument.player())
                        .requires(Perms.require(PERM_OTHERS))
                        .executes(ctx -> setOther(ctx, wanted)));
    }

    /**
     * wanted is a nullable Boolean: null means toggle. getPlayerOrException throws for a
     * non-player source such as the console, after the permission check has passed.
     */
    private static int setSelf(CommandContext<CommandSourceStack> ctx, Boolean wanted) throws CommandSyntaxException {
        if (!Perms.check(ctx.getSource(), PERM_SELF)) {
            ctx.getSource().sendFailure(Msg.warn("Non hai il permesso " + PERM_SELF + "."));
            return 0;
        }
        ServerPlayer self = ctx.getSource().getPlayerOrException();
        return apply(ctx, self, true, wanted);
    }

    /**
     * There is no permission check here because the argument node already requires PERM_OTHERS.
     * Naming yourself goes through this path with self false, so you receive both messages.
     */
    private static int setOther(CommandContext<CommandSourceStack> ctx, Boolean wanted) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "giocatore");
        return apply(ctx, target, false, wanted);
    }

    private static int apply(CommandContext<CommandSourceStack> ctx, ServerPlayer target,
                             boolean self, Boolean wanted) {
        boolean before = VanishManager.isVanished(target);
        // Example: already vanished with wanted null gives after = false (unvanish). Already
        // vanished with wanted true gives after = true, which is the no-op case below.
        boolean after = wanted == null ? !before : wanted;

        // A request that changes nothing still counts as success and returns 1, with only an
        // informational reply.
        if (before == after) {
            ctx.getSource().sendSuccess(() -> Msg.info(ProfileCompat.name(target) + " e' gia' "
                    + (after ? "sparito." : "visibile.")), false);
            return 1;
        }

        if (after) {
            VanishManager.vanish(target, true);
        } else {
            VanishManager.unvanish(target, true);
        }

        String phrase = after ? "sparito" : "tornato visibile";
        target.sendSystemMessage(Msg.ok("Sei " + phrase + "."));
        // When acting on yourself, only the direct message is sent, so the same player does not
        // get the confirmation twice.
        if (!self) {
            ctx.getSource().sendSuccess(() -> Msg.ok(ProfileCompat.name(target) + " e' " + phrase + "."), false);
        }
        return 1;
    }

    private static int statusSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!Perms.check(ctx.getSource(), PERM_SELF)) {
            ctx.getSource().sendFailure(Msg.warn("Non hai il permesso " + PERM_SELF + "."));
            return 0;
        }
        return status(ctx, ctx.getSource().getPlayerOrException());
    }

    private static int statusOther(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return status(ctx, EntityArgument.getPlayer(ctx, "giocatore"));
    }

    /**
     * The command result encodes the state: 1 when vanished, 0 when visible.
     */
    private static int status(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        boolean vanished = VanishManager.isVanished(target);
        ctx.getSource().sendSuccess(() -> Msg.info(ProfileCompat.name(target) + " e' "
                + (vanished ? "sparito" : "visibile") + "."), false);
        return vanished ? 1 : 0;
    }

    /**
     * The online count comes from the live player list, while the stored total comes from
     * SirState. The two numbers can differ.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        List<ServerPlayer> vanished = ctx.getSource().getServer().getPlayerList().getPlayers().stream()
                .filter(VanishManager::isVanished)
                .toList();
        int totalStored = SirState.vanishedPlayers().size();

        ctx.getSource().sendSuccess(() -> Msg.info("Spariti online: " + vanished.size()
                + " | memorizzati totali: " + totalStored + "."), false);
        for (ServerPlayer player : vanished) {
            Component row = Component.literal(" • ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(ProfileCompat.name(player)).withStyle(ChatFormatting.AQUA));
            // A new row is built on each iteration, so each supplier captures its own component.
            ctx.getSource().sendSuccess(() -> row, false);
        }
        return vanished.size();
    }

}
