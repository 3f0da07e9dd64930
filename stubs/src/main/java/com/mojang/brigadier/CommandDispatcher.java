// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: holds the registered command trees and parses/runs a typed line against them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Comando sconosciuto o incompleto";

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Brigadier merges same-named literals into one node instead.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        // A second tree with the same literal is kept beside the first; both are tried when parsing.
        roots.add(command);
    }

    /** Parses the line (no leading '/'), picks the executable path and runs it. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = walk(roots, input, 0, source, Map.of());
        if (parse.error != null) {
            // Show the line up to the end of the offending word, as the game does.
            int end = input.indexOf(' ', parse.pos);
            if (end < 0) end = input.length();
            int from = Math.max(0, end - 20);
            throw new CommandSyntaxException(parse.error.getMessage() + ": "
                    + (from > 0 ? "..." : "") + input.substring(from, end) + "<--[QUI]");
        }
        return parse.command.run(new CommandContext<>(source, parse.args));
    }

    /** One way of reading the line: a command with its arguments, or the error it ran into at pos. */
    private record Parse<S>(int pos, Command<S> command, Map<String, Object> args, CommandSyntaxException error) {
    }

    /** Reads the token at pos against the given children: a matching literal wins, otherwise every argument is tried. */
    private Parse<S> walk(List<ArgumentBuilder<S, ?>> children, String input, int pos, S source, Map<String, Object> args) {
        String word = new StringReader(input, pos).readUnquotedString();
        List<ArgumentBuilder<S, ?>> candidates = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) candidates.add(child);
        }
        if (candidates.isEmpty()) {
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof RequiredArgumentBuilder) candidates.add(child);
            }
        }
        candidates.removeIf(child -> !child.getRequirement().test(source));

        Parse<S> best = new Parse<>(pos, null, args, new CommandSyntaxException(UNKNOWN));
        for (ArgumentBuilder<S, ?> child : candidates) {
            Parse<S> attempt = read(child, input, pos, source, args);
            if (attempt.error == null) return attempt;
            if (attempt.pos > best.pos || best.error.getMessage().equals(UNKNOWN) && attempt.pos == best.pos) best = attempt;
        }
        return best;
    }

    private Parse<S> read(ArgumentBuilder<S, ?> child, String input, int pos, S source, Map<String, Object> args) {
        StringReader reader = new StringReader(input, pos);
        Map<String, Object> next = args;
        if (child instanceof LiteralArgumentBuilder) {
            reader.readUnquotedString();
        } else {
            RequiredArgumentBuilder<?, ?> argument = (RequiredArgumentBuilder<?, ?>) child;
            try {
                Object value = argument.getType().parse(reader);
                next = new HashMap<>(args);
                next.put(argument.getName(), value);
            } catch (CommandSyntaxException e) {
                return new Parse<>(pos, null, args, e);
            }
            if (reader.canRead() && reader.peek() != ' ') {
                return new Parse<>(reader.getCursor(), null, args,
                        new CommandSyntaxException("Atteso uno spazio dopo l'argomento"));
            }
        }
        if (!reader.canRead()) {
            return child.getCommand() != null
                    ? new Parse<>(reader.getCursor(), child.getCommand(), next, null)
                    : new Parse<>(reader.getCursor(), null, next, new CommandSyntaxException(UNKNOWN));
        }
        // The character after a literal is skipped unchecked, so "tp,x" reads tp then x; Brigadier
        // requires a space or the end after a literal.
        return walk(child.getArguments(), input, reader.getCursor() + 1, source, next);
    }
}
