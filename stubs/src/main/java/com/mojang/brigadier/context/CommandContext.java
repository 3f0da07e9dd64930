// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext: the source and the parsed arguments of one command run.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("Nessun argomento chiamato '" + name + "'");
        // Primitive classes such as int.class always fail here; Brigadier maps them to their
        // wrappers first.
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("L'argomento '" + name + "' e' " + value.getClass().getSimpleName()
                    + ", non " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }
}
