/*
 * Defines two operator commands that switch and tune the corrupted-enchantment and corrupted-anvil
 * options held in SirConfig. Each handler changes the shared config object, saves it at once, and
 * replies to the sender. Running either command with no subcommand toggles the current flag
 * through the same setter that the explicit on and off forms use. The status subcommands return 1
 * or 0 as the command result, depending on whether the feature is on.
 */
package it.ixlatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import it.ixlatia.perms.Perms;
import it.ixlatia.store.SirConfig;
import it.ixlatia.util.Msg;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class EnchantCommands {

    public static final String PERM_ENCHANTS = "ixlatia.enchantcorrotti";
    public static final String PERM_ANVIL = "ixlatia.anvilcorrotte";

    private EnchantCommands() {}

    /**
     * Brigadier rejects values outside 1-255 for the level and 0-100 for the percentage before any
     * handler runs, so the setters store these arguments without further checks.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /enchantcorrotti [attiva|disattiva|stato|livellomax <n>|probabilita <n>]
        dispatcher.register(Commands.literal("enchantcorrotti")
            .requires(Perms.require(PERM_ENCHANTS))
            .executes(EnchantCommands::toggleEnchants)
            .then(Commands.literal("attiva").executes(ctx -> setEnchants(ctx, true)))
            .then(Commands.literal("disattiva").executes(ctx -> setEnchants(ctx, false)))
            .then(Commands.literal("stato").executes(EnchantCommands::showEnchants))
            .then(Commands.literal("livellomax")
                .then(Commands.argument("livello", IntegerArgumentType.integer(1, 255))
                    .executes(EnchantCommands::setMaxLevel)))
            .then(Commands.literal("probabilita")
                .then(Commands.argument("percentuale", IntegerArgumentType.integer(0, 100))
                    .executes(EnchantCommands::setChance))));

        // /anvilcorrotte [attiva|disattiva|stato]
        dispatcher.register(Commands.literal("anvilcorrotte")
            .requires(Perms.require(PERM_ANVIL))
            .executes(EnchantCommands::toggleAnvil)
            .then(Commands.literal("attiva").executes(ctx -> setAnvil(ctx, true)))
            .then(Commands.literal("disattiva").executes(ctx -> setAnvil(ctx, false)))
            .then(Commands.literal("stato").executes(EnchantCommands::showAnvil)));
    }

    // --- enchants --------------------------------------------------------

    private static int toggleEnchants(CommandContext<CommandSourceStack> ctx) {
        // The toggle reads the current flag and passes its negation to setEnchants, so
        // /enchantcorrotti with the feature disabled does exactly what /enchantcorrotti attiva
        // does.
        return setEnchants(ctx, !SirConfig.get().corruptedEnchantsEnabled);
    }

    private static int setEnchants(CommandContext<CommandSourceStack> ctx, boolean on) {
        SirConfig config = SirConfig.get();
        config.corruptedEnchantsEnabled = on;
        // The change is written to disk before the reply, so it survives a restart even if nothing
        // else saves the config.
        SirConfig.save();
        boolean now = config.corruptedEnchantsEnabled;
        // Passing true also relays the message to other operators and the server log. The enabled
        // message includes the current maximum, e.g. "livelli 1-5" when the max level is 5.
        ctx.getSource().sendSuccess(() -> Msg.ok(
            "Incantesimi corrotti " + (now ? "attivati (livelli 1-" + config.corruptedEnchantsMaxLevel + ")" : "disattivati") + "."
        ), true);
        return 1;
    }

    private static int showEnchants(CommandContext<CommandSourceStack> ctx) {
        SirConfig config = SirConfig.get();
        ctx.getSource().sendSuccess(() -> Msg.info(
            "Incantesimi corrotti: " + (config.corruptedEnchantsEnabled ? "attivi" : "disattivi")
                + " | livello massimo " + config.corruptedEnchantsMaxLevel
                + " | probabilita' " + config.corruptedEnchantsChance + "%."
        ), false);
        // The result is 1 when enabled and 0 when disabled, so the state can be read with /execute
        // store result.
        return config.corruptedEnchantsEnabled ? 1 : 0;
    }

    private static int setMaxLevel(CommandContext<CommandSourceStack> ctx) {
        int level = IntegerArgumentType.getInteger(ctx, "livello");
        // Only the upper bound changes; the enabled flag and the chance keep their values.
        SirConfig.get().corruptedEnchantsMaxLevel = level;
        SirConfig.save();
        ctx.getSource().sendSuccess(() -> Msg.ok("Livello massimo degli incantesimi corrotti: " + level + "."), true);
        return 1;
    }

    private static int setChance(CommandContext<CommandSourceStack> ctx) {
        int chance = IntegerArgumentType.getInteger(ctx, "percentuale");
        SirConfig.get().corruptedEnchantsChance = chance;
        SirConfig.save();
        ctx.getSource().sendSuccess(() -> Msg.ok("Probabilita' di potenziamento: " + chance + "%."), true);
        return 1;
    }

    // --- anvil ------------------------------------------------------------

    private static int toggleAnvil(CommandContext<CommandSourceStack> ctx) {
        // Same pattern as toggleEnchants: the negated anvil flag goes through setAnvil, so the
        // toggle and the explicit forms save and reply identically.
        return setAnvil(ctx, !SirConfig.get().corruptedAnvilEnabled);
    }

    private static int setAnvil(CommandContext<CommandSourceStack> ctx, boolean on) {
        SirConfig config = SirConfig.get();
        config.corruptedAnvilEnabled = on;
        SirConfig.save();
        boolean now = config.corruptedAnvilEnabled;
        ctx.getSource().sendSuccess(() -> Msg.ok(
            "Incudini corrotte " + (now ? "attivate: tutti gli incantesimi insieme, costo zero" : "disattivate") + "."
        ), true);
        return 1;
    }

    private static int showAnvil(CommandContext<CommandSourceStack> ctx) {
        // The flag is read once, and the message and the 1 or 0 result both use that value.
        boolean on = SirConfig.get().corruptedAnvilEnabled;
        ctx.getSource().sendSuccess(
            () -> Msg.info("Incudini corrotte: " + (on ? "attive" : "disattive") + "."), false);
        return on ? 1 : 0;
    }
}
