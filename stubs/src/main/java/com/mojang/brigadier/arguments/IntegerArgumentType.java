// Stand-in for Brigadier's com.mojang.brigadier.arguments.IntegerArgumentType: a whole number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        // Reads a whole unquoted word, so "5abc" fails here as not a number; Brigadier's readInt
        // stops at 'a' and reads 5.
        String token = reader.readUnquotedString();
        if (token.isEmpty()) throw new CommandSyntaxException("Atteso un numero intero");
        int value;
        try {
            if (!token.matches("-?[0-9]+")) throw new NumberFormatException();
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Numero intero non valido: '" + token + "'");
        }
        if (value < minimum) {
            throw new CommandSyntaxException("Il numero intero deve essere almeno " + minimum + ", trovato " + value);
        }
        if (value > maximum) {
            throw new CommandSyntaxException("Il numero intero non deve superare " + maximum + ", trovato " + value);
        }
        return value;
    }
}
