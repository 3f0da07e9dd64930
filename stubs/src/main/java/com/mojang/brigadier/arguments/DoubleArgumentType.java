// Stand-in for Brigadier's com.mojang.brigadier.arguments.DoubleArgumentType: a decimal number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        // Reads a whole unquoted word, so "5abc" fails here as not a number; Brigadier's
        // readDouble reads only digits, '.' and '-', stopping at 'a'.
        String token = reader.readUnquotedString();
        if (token.isEmpty()) throw new CommandSyntaxException("Atteso un numero");
        double value;
        try {
            if (!token.matches("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)")) throw new NumberFormatException();
            value = Double.parseDouble(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Numero non valido: '" + token + "'");
        }
        if (value < minimum) {
            throw new CommandSyntaxException("Il numero deve essere almeno " + minimum + ", trovato " + value);
        }
        if (value > maximum) {
            throw new CommandSyntaxException("Il numero non deve superare " + maximum + ", trovato " + value);
        }
        return value;
    }
}
