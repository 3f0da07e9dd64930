// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a connected player on the server, with a connection, a game mode, menus and a death.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SentMenuView;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** What the client was last sent of the open menu (labels included), for printing it. */
    public SentMenuView menuView = new SentMenuView();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        inventoryMenu.setSynchronizer(menuView);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    // -- chat and commands -----------------------------------------------------------

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** Chat line, or the action bar when {@code overlay} is true. */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) {
            connection.send(new ClientboundSystemChatPacket(message, overlay));
        }
    }

    public PermissionSet permissions() {
        return PermissionSet.forLevel(server.getProfilePermissions(getGameProfile()));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), this, server.getProfilePermissions(getGameProfile()),
                getGameProfile().name());
    }

    public boolean hasDisconnected() {
        return server.getPlayerList().getPlayer(getUUID()) != this;
    }

    // -- game mode -------------------------------------------------------------------

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    // -- visibility ------------------------------------------------------------------

    /** Spectators are shown only to other spectators. */
    @Override
    public boolean broadcastToPlayer(ServerPlayer viewer) {
        if (isSpectator()) {
            return viewer.isSpectator();
        }
        return super.broadcastToPlayer(viewer);
    }

    /** The name shown in the tab list; null means the profile name. */
    @Nullable
    public Component getTabListDisplayName() {
        return null;
    }

    // -- damage and death ------------------------------------------------------------

    /** Creative and spectator players take no damage. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        GameType mode = gameMode.getGameModeForPlayer();
        if (mode == GameType.CREATIVE || mode == GameType.SPECTATOR) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    /**
     * The death message goes to everyone when showDeathMessages is on; the inventory is dropped
     * unless keepInventory is on; then the player respawns where it stands with full health.
     */
    @Override
    public void die(DamageSource source) {
        ServerLevel level = level();
        if (level.getGameRules().get(GameRules.SHOW_DEATH_MESSAGES)) {
            Component message = getCombatTracker().getDeathMessage();
            server.getPlayerList().broadcastSystemMessage(message, false);
        }
        if (!level.getGameRules().get(GameRules.KEEP_INVENTORY)) {
            for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
                ItemStack stack = getInventory().removeItemNoUpdate(slot);
                if (!stack.isEmpty()) {
                    spawnAtLocation(level, stack);
                }
            }
        }
        getCombatTracker().recheckStatus();
        getActiveEffects().clear();
        setHealth(getMaxHealth());
        resetFallDistance();
    }

    // -- menus -----------------------------------------------------------------------

    /** Opens the provider's menu (closing any other first); the client gets its contents. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        menuView = new SentMenuView();
        menu.setSynchronizer(menuView);
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
        menuView = new SentMenuView();
        inventoryMenu.setSynchronizer(menuView);
    }

    /** Each tick the open menu sends its changes and closes once no longer valid. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }
}
