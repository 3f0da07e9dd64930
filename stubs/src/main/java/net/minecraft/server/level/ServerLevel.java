// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a level on the server, with its game rules, entities and players, ticked 20 times a second.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.waypoints.ServerWaypointManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipes = new RecipeManager();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final ServerWaypointManager waypointManager = new ServerWaypointManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RecipeManager recipeAccess() {
        return recipes;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public ServerWaypointManager getWaypointManager() {
        return waypointManager;
    }

    /** One game tick: time advances, hoppers run, every entity ticks and removed ones leave. */
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity instanceof HopperBlockEntity hopper && getBlockEntity(hopper.getBlockPos()) == hopper) {
                HopperBlockEntity.pushItemsTick(this, hopper.getBlockPos(), hopper.getBlockState(), hopper);
            }
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) {
            return false;
        }
        entity.setLevel(this);
        return entities.add(entity);
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayerImmediately(ServerPlayer player) {
        entities.remove(player);
        players.remove(player);
    }

    /** Heard by the level's players within 16 blocks, but not by the player that made it. */
    @Override
    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound,
                          SoundSource category, float volume, float pitch) {
        Vec3 at = new Vec3(x, y, z);
        for (ServerPlayer player : players) {
            if (player != source && player.position().distanceToSqr(at) < 256.0) {
                player.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                        category, x, y, z, volume, pitch, 0L));
            }
        }
    }

    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
