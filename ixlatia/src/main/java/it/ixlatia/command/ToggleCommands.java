/*
 * Registers two command trees, /autosmelt and /indistruttibile, which read and write a per-player
 * boolean held in SirState. Each tree is built from a Toggle whose state predicate and store
 * consumer point at SirState accessors. This lets both commands share build, stateBranch, setSelf,
 * apply and status, differing only in label, permission nodes and those two functions. Forms
 * without a player go through setSelf, which checks the self node before apply. Forms naming a
 * player are gated at parse time by the others node.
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

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/** {@code /autosmelt} e {@code /indistruttibile}: toggle, attiva, disattiva e stato, anche per altri. */
public final class ToggleCommands {

    /**
     * Each switch has a self node and an ".altri" node: either one reveals the root, while every
     * player-argument branch needs the ".altri" one.
     */
    public static final String PERM_AUTOSMELT = "ixlatia.autosmelt";
    public static final String PERM_AUTOSMELT_OTHERS = "ixlatia.autosmelt.altri";
    public static final String PERM_UNBREAKABLE = "ixlatia.indistruttibile";
    public static final String PERM_UNBREAKABLE_OTHERS = "ixlatia.indistruttibile.altri";

    /** One per-player switch kept in SirState. */
    private record Toggle(String label, String permSelf, String permOthers,
                          Predicate<UUID> state, BiConsumer<UUID, Boolean> store) {
    }

    private ToggleCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The label is joined with "attivo" or "disattivato" in every message, so it must read as
        // the subject of those words.
        dispatcher.register(build("autosmelt", new Toggle("Autosmelt", PERM_AUTOSMELT, PERM_AUTOSMELT_OTHERS,
                SirState::hasAutosmelt, SirState::setAutosmelt)));
        dispatcher.register(build("indistruttibile", new Toggle("Indistruttibile", PERM_UNBREAKABLE,
                PERM_UNBREAKABLE_OTHERS, SirState::hasUnbreakable, SirState::setUnbreakable)));
    }

    /** Same tree as /sparisci: the bare command toggles the caller, each branch takes a player. */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String name, Toggle toggle) {
        // The root accepts holders of either node, so someone with only the others node can still
        // see it; the self check for the bare form is repeated in setSelf.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(name)
                .requires(src -> Perms.check(src, toggle.permSelf()) || Perms.check(src, toggle.permOthers()))
                .executes(ctx -> setSelf(ctx, toggle, null));
        // The bare command with a player toggles that player; self is false, so the caller also
        // gets a confirmation line.
        root.then(Commands.argument("giocatore", EntityArgument.player())
                .requires(Perms.require(toggle.permOthers()))
                .executes(ctx -> apply(ctx, toggle, EntityArgument.getPlayer(ctx, "giocatore"), false, null)));
        // "attiva" and "disattiva" pass a fixed wanted value, so repeating them reports the
        // current state instead of flipping it back.
        root.then(stateBranch("attiva", toggle, true));
        root.then(stateBranch("disattiva", toggle, false));
        // Plain "stato" has no requires of its own, so selfAllowed is checked by hand; when it
        // fails, 0 is returned and no status is sent.
        root.then(Commands.literal("stato")
                .executes(ctx -> selfAllowed(ctx, toggle)
                        ? status(ctx, toggle, ctx.getSource().getPlayerOrException()) : 0)
                .then(Commands.argument("giocatore", EntityArgument.player())
                        .requires(Perms.require(toggle.permOthers()))
                        .executes(ctx -> status(ctx, toggle, EntityArgument.getPlayer(ctx, "giocatore")))));
        return root;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> stateBranch(String literal, Toggle toggle, boolean wanted) {
        // With no player the caller's own state is set; with a player, the others node is required
        // and the caller is told separately.
        return Commands.literal(literal)
                .executes(ctx -> setSelf(ctx, toggle, wanted))
                .then(Commands.argument("giocatore", EntityArgument.player())
                        .requires(Perms.require(toggle.permOthers()))
                        .executes(ctx -> apply(ctx, toggle, EntityArgument.getPlayer(ctx, "giocatore"), false, wanted)));
    }

    /** The root is reachable with only the others node, so the self node is checked here. */
    private static boolean selfAllowed(CommandContext<CommandSourceStack> ctx, Toggle toggle) {
        if (Perms.check(ctx.getSource(), toggle.permSelf())) {
            return true;
        }
        // The failure names the missing node, so a holder of only the others node learns why the
        // bare form did nothing.
        ctx.getSource().sendFailure(Msg.warn("Non hai il permesso " + toggle.permSelf() + "."));
        return false;
    }

    private static int setSelf(CommandContext<CommandSourceStack> ctx, Toggle toggle, Boolean wanted)
            throws CommandSyntaxException {
        if (!selfAllowed(ctx, toggle)) {
            return 0;
        }
        // getPlayerOrException throws when the source is not a player, for example the console
        // running the bare form, and Brigadier reports that as a command error.
        return apply(ctx, toggle, ctx.getSource().getPlayerOrException(), true, wanted);
    }

    /** A null wanted value means toggle; a state that already matches is only reported. */
    private static int apply(CommandContext<CommandSourceStack> ctx, Toggle toggle, ServerPlayer target,
                             boolean self, Boolean wanted) {
        boolean before = toggle.state().test(target.getUUID());
        // A null wanted value flips the state: before true gives after false. A given value is
        // used as is: wanted true with before true gives after true.
        boolean after = wanted == null ? !before : wanted;
        String word = after ? "attivo" : "disattivato";
        // When nothing would change, store is never called; the caller only gets an info line, and
        // the command still returns 1.
        if (before == after) {
            ctx.getSource().sendSuccess(() -> Msg.info(toggle.label() + " e' gia' " + word + " per "
                    + ProfileCompat.name(target) + "."), false);
            return 1;
        }
        // The state is stored before any message, so the messages describe what SirState now
        // holds.
        toggle.store().accept(target.getUUID(), after);
        // The target is always told, even when someone else changed its switch.
        target.sendSystemMessage(Msg.ok(toggle.label() + " " + word + "."));
        // When the caller is the target, the line above already reached them, so a second line is
        // skipped.
        if (!self) {
            ctx.getSource().sendSuccess(() -> Msg.ok(toggle.label() + " " + word + " per "
                    + ProfileCompat.name(target) + "."), false);
        }
        return 1;
    }

    /** Returns 1 when on and 0 when off. */
    private static int status(CommandContext<CommandSourceStack> ctx, Toggle toggle, ServerPlayer target) {
        boolean on = toggle.state().test(target.getUUID());
        // The false flag keeps this reply to the caller only, without echoing it to other
        // operators.
        ctx.getSource().sendSuccess(() -> Msg.info(toggle.label() + " per " + ProfileCompat.name(target) + ": "
                + (on ? "attivo" : "disattivato") + "."), false);
        return on ? 1 : 0;
    }
}
