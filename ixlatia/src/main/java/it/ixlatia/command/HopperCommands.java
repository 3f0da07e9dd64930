/*
 * Registers two commands. /velocitahopper reads or changes the hopper transfer rate stored in
 * SirConfig. /filtrohopper hands out filter hoppers, which are ordinary hopper stacks carrying the
 * HopperTuning filter label as their custom name plus a usage Lore. Both setters mutate the shared
 * SirConfig.get() instance and call SirConfig.save() right away, before replying. The filtrohopper
 * root is visible with either filter permission. Self-give paths recheck PERM_FILTER at run time,
 * while "valore" and "dai" each declare their own requirement.
 */
package it.ixlatia.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.ixlatia.feature.HopperTuning;
import it.ixlatia.perms.Perms;
import it.ixlatia.store.SirConfig;
import it.ixlatia.util.Msg;
import it.ixlatia.util.ProfileCompat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Velocità configurabile degli hopper e hopper filtro: il filtro è un hopper
 * vero con nome e Lore; se lo rinomini torna un hopper normale.
 */
public final class HopperCommands {

    public static final String PERM_SPEED = "ixlatia.velocitahopper";
    public static final String PERM_FILTER = "ixlatia.filtrohopper";
    public static final String PERM_FILTER_OTHERS = "ixlatia.filtrohopper.altri";

    private HopperCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A value of 0 stands for vanilla speed. The numeric argument is limited to 1..1000, so 0
        // is reachable only through the "vanilla" literal.
        dispatcher.register(literal("velocitahopper")
                .requires(Perms.require(PERM_SPEED))
                .executes(HopperCommands::showSpeed)
                .then(literal("vanilla").executes(c -> setSpeed(c, 0)))
                .then(argument("oggettiAlSecondo", IntegerArgumentType.integer(1, 1000))
                        .executes(c -> setSpeed(c, IntegerArgumentType.getInteger(c, "oggettiAlSecondo")))));

        // The root accepts either permission, so someone holding only PERM_FILTER_OTHERS can still
        // reach "dai". For that sender, the bare and quantity forms are rejected inside giveSelf
        // with a message rather than hidden.
        var filter = literal("filtrohopper")
                .requires(src -> Perms.check(src, PERM_FILTER) || Perms.check(src, PERM_FILTER_OTHERS))
                .executes(c -> giveSelf(c, 1))
                .then(literal("info").executes(HopperCommands::filterInfo))
                .then(literal("valore").requires(Perms.require(PERM_FILTER))
                        .then(argument("oggetti", IntegerArgumentType.integer(1, 64))
                                .executes(HopperCommands::setFilterWorth)))
                .then(argument("quantita", IntegerArgumentType.integer(1, 64)).executes(c -> giveSelf(c, IntegerArgumentType.getInteger(c, "quantita"))))
                .then(literal("dai").requires(Perms.require(PERM_FILTER_OTHERS))
                        .then(argument("giocatore", EntityArgument.player())
                                .executes(c -> giveFilterHoppers(c, EntityArgument.getPlayer(c, "giocatore"), 1, false))
                                .then(argument("quantita", IntegerArgumentType.integer(1, 64))
                                        .executes(c -> giveFilterHoppers(c, EntityArgument.getPlayer(c, "giocatore"),
                                                IntegerArgumentType.getInteger(c, "quantita"), false)))));
        dispatcher.register(filter);
    }

    private static int showSpeed(CommandContext<CommandSourceStack> c) {
        // Zero takes the vanilla branch, so rateDetail is only called with a positive rate and
        // never divides by zero.
        int perSecond = SirConfig.get().hopperItemsPerSecond;
        c.getSource().sendSuccess(() -> Msg.info(perSecond == 0
                ? "Velocita' hopper: vanilla (2,5 oggetti al secondo)."
                : "Velocita' hopper: " + perSecond + " oggetti al secondo esatti (sequenza " + rateDetail(perSecond) + ")."), false);
        return 1;
    }

    private static int setSpeed(CommandContext<CommandSourceStack> c, int perSecond) {
        SirConfig.get().hopperItemsPerSecond = perSecond;
        SirConfig.save();
        c.getSource().sendSuccess(() -> Msg.ok(perSecond == 0
                ? "Hopper riportati alla velocita' vanilla."
                : "Hopper impostati a " + perSecond + " oggetti al secondo."), true);
        return 1;
    }

    /**
     * self only changes the wording of the reply. The quantity comes from arguments limited to
     * 1..64, which fits one hopper stack.
     */
    private static int giveFilterHoppers(CommandContext<CommandSourceStack> c, ServerPlayer target, int quantity, boolean self) {
        var stack = new ItemStack(Items.HOPPER, quantity);
        stack.set(DataComponents.CUSTOM_NAME, HopperTuning.filterLabel());
        // The comparator line reads filterHopperItemWorth at give time, so stacks handed out
        // earlier keep the old number after "valore" changes it.
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Lascia 1 oggetto modello dentro.").withStyle(ChatFormatting.GRAY),
                Component.literal("Accetta solo oggetti identici al modello.").withStyle(ChatFormatting.GRAY),
                Component.literal("Il comparatore lo legge come " + SirConfig.get().filterHopperItemWorth + " oggetti.").withStyle(ChatFormatting.GRAY),
                Component.literal("Se lo rinomini torna un hopper normale.").withStyle(ChatFormatting.DARK_GRAY))));
        // When add reports that the stack did not fit in the inventory, the stack is dropped at
        // the player's position instead of being lost.
        if (!target.getInventory().add(stack)) target.spawnAtLocation(target.level(), stack);
        c.getSource().sendSuccess(() -> Msg.ok((self ? "Ricevuti " : "Consegnati a " + ProfileCompat.name(target) + " ")
                + quantity + " hopper filtro."), false);
        return 1;
    }

    /**
     * PERM_FILTER is checked here because the root also admits PERM_FILTER_OTHERS holders.
     * getPlayerOrException throws for non-player sources such as the console.
     */
    private static int giveSelf(CommandContext<CommandSourceStack> c, int quantity) throws CommandSyntaxException {
        if (!Perms.check(c.getSource(), PERM_FILTER)) {
            c.getSource().sendFailure(Msg.warn("Non hai il permesso " + PERM_FILTER + "."));
            return 0;
        }
        return giveFilterHoppers(c, c.getSource().getPlayerOrException(), quantity, true);
    }

    /**
     * Turns a rate into ticks per item or items per tick, assuming 20 ticks per second. Examples:
     * 3 gives 20/3 = 6 and ceil(6.67) = 7, so "6-7 tick"; 20 gives "1 tick"; 30 gives 1 and 2, so
     * "1-2 oggetti/tick"; 40 gives "2 oggetti/tick".
     */
    private static String rateDetail(int perSecond) {
        if (perSecond <= 20) {
            int every = 20 / perSecond;
            int averageUp = (int) Math.ceil(20.0 / perSecond);
            return every == averageUp ? every + " tick" : every + "-" + averageUp + " tick";
        }
        int low = perSecond / 20;
        int high = (int) Math.ceil(perSecond / 20.0);
        return low == high ? low + " oggetti/tick" : low + "-" + high + " oggetti/tick";
    }

    private static int setFilterWorth(CommandContext<CommandSourceStack> c) {
        // The value is limited to 1..64 by the argument. It is persisted and broadcast, and
        // affects the Lore of filter hoppers handed out from now on.
        int worth = IntegerArgumentType.getInteger(c, "oggetti");
        SirConfig.get().filterHopperItemWorth = worth;
        SirConfig.save();
        c.getSource().sendSuccess(() -> Msg.ok("Ogni modello del filtro vale " + worth + " oggetti per il comparatore."), true);
        return 1;
    }

    /**
     * Static usage text that needs no permission beyond the root; it always returns 1.
     */
    private static int filterInfo(CommandContext<CommandSourceStack> c) {
        c.getSource().sendSuccess(() -> Msg.info("Uso hopper filtro:"), false);
        c.getSource().sendSuccess(() -> Component.literal("  1. Piazzalo puntato verso la cassa di destinazione.")
                .withStyle(ChatFormatting.GRAY), false);
        c.getSource().sendSuccess(() -> Component.literal("  2. Metti 1 unita' dell'oggetto da filtrare in uno slot.")
                .withStyle(ChatFormatting.GRAY), false);
        c.getSource().sendSuccess(() -> Component.literal("  3. Gli oggetti uguali passano; l'ultima unita' resta sempre come modello.")
                .withStyle(ChatFormatting.GRAY), false);
        c.getSource().sendSuccess(() -> Component.literal("  Per piu' tipi, lascia un modello diverso in piu' slot. Non rinominare l'hopper.")
                .withStyle(ChatFormatting.DARK_GRAY), false);
        return 1;
    }
}
