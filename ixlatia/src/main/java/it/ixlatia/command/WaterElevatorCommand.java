/*
 * Registers /velocitaascensore, which shows or sets the two bubble-column multipliers kept in the
 * shared SirConfig. Every branch ends in show or set. set writes one or both fields, saves the
 * config and reports the change to the caller and other operators. Accepted values are bounded by
 * WaterElevatorTuning's minimum and maximum.
 */
package it.ixlatia.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import it.ixlatia.feature.WaterElevatorTuning;
import it.ixlatia.perms.Perms;
import it.ixlatia.store.SirConfig;
import it.ixlatia.util.Msg;

import net.minecraft.commands.CommandSourceStack;

/** {@code /velocitaascensore}: moltiplicatori delle colonne di bolle, in salita e in discesa. */
public final class WaterElevatorCommand {

    public static final String PERM = "ixlatia.velocitaascensore";

    private WaterElevatorCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission guards the whole tree, reading included. "vanilla" sets both directions
        // to MIN_MULTIPLIER, and a bare number sets both at once.
        dispatcher.register(literal("velocitaascensore")
                .requires(Perms.require(PERM))
                .executes(WaterElevatorCommand::show)
                .then(literal("vanilla").executes(c -> set(c, WaterElevatorTuning.MIN_MULTIPLIER, true, true)))
                .then(literal("salita").then(multiplier().executes(c -> set(c, value(c), true, false))))
                .then(literal("discesa").then(multiplier().executes(c -> set(c, value(c), false, true))))
                .then(multiplier().executes(c -> set(c, value(c), true, true))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, Double> multiplier() {
        // Brigadier rejects a value outside the minimum to maximum range while parsing, so set
        // never sees one.
        return argument("moltiplicatore", DoubleArgumentType.doubleArg(
                WaterElevatorTuning.MIN_MULTIPLIER, WaterElevatorTuning.MAX_MULTIPLIER));
    }

    private static double value(CommandContext<CommandSourceStack> c) {
        return DoubleArgumentType.getDouble(c, "moltiplicatore");
    }

    private static int show(CommandContext<CommandSourceStack> c) {
        SirConfig config = SirConfig.get();
        c.getSource().sendSuccess(() -> Msg.info("Ascensori d'acqua: " + IxlaTiaCommand.factor(config.waterElevatorUpMultiplier)
                + " in salita, " + IxlaTiaCommand.factor(config.waterElevatorDownMultiplier) + " in discesa."), false);
        return 1;
    }

    private static int set(CommandContext<CommandSourceStack> c, double multiplier, boolean up, boolean down) {
        SirConfig config = SirConfig.get();
        // Only the chosen fields change on the shared config, and they are written before save so
        // the file holds the new values.
        if (up) config.waterElevatorUpMultiplier = multiplier;
        if (down) config.waterElevatorDownMultiplier = multiplier;
        SirConfig.save();
        // Each branch passes at least one true flag: both give "in salita e in discesa", only up
        // gives "in salita", otherwise only down is left.
        String which = up && down ? "in salita e in discesa" : up ? "in salita" : "in discesa";
        // The true flag broadcasts the change to other operators, unlike show's reply.
        c.getSource().sendSuccess(() -> Msg.ok("Ascensori d'acqua " + which + " a " + IxlaTiaCommand.factor(multiplier) + "."), true);
        return 1;
    }
}
