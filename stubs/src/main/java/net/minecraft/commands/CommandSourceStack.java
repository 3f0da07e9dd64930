// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (console or player), where, and with which operator level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable
    private final Entity entity;
    private final PermissionSet permissions;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable Entity entity, int permissionLevel,
                              String textName) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissions = PermissionSet.forLevel(permissionLevel);
        this.textName = textName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** The entity's position; the console stands at the origin. */
    public Vec3 getPosition() {
        return entity != null ? entity.position() : Vec3.ZERO;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        ServerPlayer player = getPlayer();
        if (player == null) throw new CommandSyntaxException("Serve un giocatore per eseguire questo comando");
        return player;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /** Replies to the source; when broadcast, other operators online and the console also see "[name: message]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        reply(text);
        // Broadcasting here depends only on the flag, whereas Minecraft also checks the
        // sendCommandFeedback game rule before telling operators and logAdminCommands before
        // telling the console.
        if (!broadcastToOps) return;
        Component notice = Component.literal("[" + textName + ": ").append(text).append(Component.literal("]"))
                .withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.ITALIC);
        for (ServerPlayer op : server.getPlayerList().getPlayers()) {
            if (op != entity && op.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) op.sendSystemMessage(notice);
        }
        if (entity != null) server.sendSystemMessage(notice);
    }

    public void sendFailure(Component message) {
        reply(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void reply(Component message) {
        if (entity == null) {
            server.sendSystemMessage(message);
        } else if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        }
    }
}
