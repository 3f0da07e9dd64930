/*
 * Registers /spiainventario and opens inventory views for a chosen player. With no argument it
 * opens a browser menu. With a name it resolves the player through KnownPlayers, the same source
 * used for suggestions and the "elenco" listing. openFor then reads a connected player live
 * through OnlineSpy or loads an OfflineSpy, wraps it in a SpyContainer whose edit flag comes from
 * PERM_EDIT, and shows it in a SpyMenu.
 */
package it.ixlatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import it.ixlatia.perms.Perms;
import it.ixlatia.spy.KnownPlayer;
import it.ixlatia.spy.KnownPlayers;
import it.ixlatia.spy.OfflineSpy;
import it.ixlatia.spy.OnlineSpy;
import it.ixlatia.spy.SpiedPlayer;
import it.ixlatia.spy.SpyBrowserMenu;
import it.ixlatia.spy.SpyContainer;
import it.ixlatia.spy.SpyMenu;
import it.ixlatia.util.Msg;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/** {@code /spiainventario}: opens a player's inventory (online or offline). */
public final class SpiaInventarioCommand {
    public static final String PERM_OPEN = "ixlatia.spiainventario";
    public static final String PERM_EDIT = "ixlatia.spiainventario.modifica";
    public static final String PERM_LIST = "ixlatia.spiainventario.elenco";

    /**
     * Suggestions are recomputed on each request from the full known-player set, so offline names
     * are offered as well as online ones.
     */
    private static final SuggestionProvider<CommandSourceStack> KNOWN_PLAYERS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(
                    KnownPlayers.all(ctx.getSource().getServer()).stream().map(KnownPlayer::name),
                    builder);

    private SpiaInventarioCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier prefers a literal child when the input matches it, so the word "elenco" always
        // runs the listing rather than a name lookup.
        dispatcher.register(Commands.literal("spiainventario")
                .requires(Perms.require(PERM_OPEN))
                // No target: opens the browser menu.
                .executes(SpiaInventarioCommand::openBrowser)
                .then(Commands.literal("elenco")
                        .requires(Perms.require(PERM_LIST))
                        .executes(ctx -> list(ctx, ""))
                        .then(Commands.argument("filtro", StringArgumentType.word())
                                .executes(ctx -> list(ctx, StringArgumentType.getString(ctx, "filtro")))))
                // A plain string, not the online-only player selector, so offline targets
                // can be named too.
                .then(Commands.argument("giocatore", StringArgumentType.string())
                        .suggests(KNOWN_PLAYERS)
                        .executes(SpiaInventarioCommand::open)));
    }

    /**
     * The viewer must be a player, because a non-player source makes getPlayerOrException throw
     * before any lookup happens.
     */
    private static int open(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer viewer = ctx.getSource().getPlayerOrException();
        MinecraftServer server = ctx.getSource().getServer();
        String requested = StringArgumentType.getString(ctx, "giocatore");

        Optional<KnownPlayer> target = KnownPlayers.byName(server, requested);
        if (target.isEmpty()) {
            ctx.getSource().sendFailure(Msg.warn("Nessun giocatore chiamato \"" + requested
                    + "\". Prova con /spiainventario elenco."));
            return 0;
        }

        // A false result from openFor, meaning no saved data was found, maps to a command result
        // of 0.
        return openFor(viewer, server, target.get()) ? 1 : 0;
    }

    private static int openBrowser(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer viewer = ctx.getSource().getPlayerOrException();
        MinecraftServer server = ctx.getSource().getServer();

        // The browser needs no target. It receives the server and viewer so it can be built inside
        // the menu factory.
        viewer.openMenu(new SimpleMenuProvider(
                (id, inv, player) -> new SpyBrowserMenu(id, inv, server, viewer),
                Component.literal("Spia inventario").withStyle(ChatFormatting.GOLD)));
        return 1;
    }

    /**
     * Opens the inventory of one known player for {@code viewer}; read-only unless the viewer
     * may edit it.
     */
    public static boolean openFor(ServerPlayer viewer, MinecraftServer server, KnownPlayer entry) {
        // The lookup is by the entry's id. A non-null result decides both the data source and the
        // "(collegato)" or "(offline)" title suffix.
        ServerPlayer online = server.getPlayerList().getPlayer(entry.id());

        SpiedPlayer target;
        if (online != null) {
            // Online players are read live.
            target = new OnlineSpy(online);
        } else {
            // A null result means there is no saved data for this entry. The viewer is told and
            // false is returned, without opening a menu.
            OfflineSpy offline = OfflineSpy.load(server, entry);
            if (offline == null) {
                viewer.sendSystemMessage(Msg.warn(entry.name()
                        + " non e' mai entrato in questo server, quindi non ha un inventario da guardare."));
                return false;
            }
            target = offline;
        }

        // The edit permission is evaluated once, when the menu opens. The container keeps that
        // flag for the whole session.
        boolean editable = Perms.check(viewer, PERM_EDIT, 3);
        SpyContainer backing = new SpyContainer(target, editable);

        // Example title for a viewer without edit rights looking at a disconnected player: "Steve
        // (offline) [sola lettura]".
        Component title = Component.literal(target.name()).withStyle(ChatFormatting.GOLD)
                .append(Component.literal(online != null ? " (collegato)" : " (offline)")
                        .withStyle(ChatFormatting.DARK_GRAY))
                .append(editable ? Component.empty()
                        : Component.literal(" [sola lettura]").withStyle(ChatFormatting.RED));

        // The provider captures the single backing container built above, so the menu reads and
        // writes through it.
        viewer.openMenu(new SimpleMenuProvider(
                (id, inv, player) -> new SpyMenu(id, inv, backing), title));

        if (!editable) {
            viewer.sendSystemMessage(Msg.info(
                    "Puoi guardare ma non modificare: ti manca " + PERM_EDIT + "."));
        }
        return true;
    }

    private static int list(CommandContext<CommandSourceStack> ctx, String filter) {
        MinecraftServer server = ctx.getSource().getServer();
        // The filter is a single word and is lower-cased with Locale.ROOT, so matching does not
        // depend on the server locale. An empty filter, from the argument-less branch, matches
        // everyone. Example: "ST" matches "Steve".
        String needle = filter.toLowerCase(Locale.ROOT);

        List<KnownPlayer> known = KnownPlayers.all(server).stream()
                .filter(k -> needle.isEmpty() || k.name().toLowerCase(Locale.ROOT).contains(needle))
                .toList();

        // If no names match, the command replies with a failure and returns 0 instead of printing
        // an empty header.
        if (known.isEmpty()) {
            ctx.getSource().sendFailure(Msg.warn("Nessun giocatore trovato."));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Msg.info("Giocatori conosciuti (" + known.size() + "):"), false);
        for (KnownPlayer kp : known) {
            // Online status is checked per row by id, matching the way openFor decides between the
            // live and offline views.
            boolean online = server.getPlayerList().getPlayer(kp.id()) != null;
            Component row = Component.literal(" • ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(kp.name())
                            .withStyle(online ? ChatFormatting.GREEN : ChatFormatting.GRAY))
                    .append(Component.literal(online ? " collegato" : " offline")
                            .withStyle(ChatFormatting.DARK_GRAY));
            ctx.getSource().sendSuccess(() -> row, false);
        }
        // The return value is the number of listed players.
        return known.size();
    }
}
