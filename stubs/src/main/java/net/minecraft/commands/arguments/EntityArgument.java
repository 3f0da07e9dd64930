// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: a player named on the command line, resolved among online players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayer(playerName);
        if (player == null) throw new CommandSyntaxException("Nessun giocatore trovato: " + playerName);
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only a plain name is read here, whereas Minecraft's entity argument also accepts target
        // selectors such as @p and UUIDs.
        String playerName = reader.readUnquotedString();
        if (playerName.isEmpty()) throw new CommandSyntaxException("Atteso il nome di un giocatore");
        return playerName;
    }
}
