// Stand-in for Minecraft's net.minecraft.world.level.Level: one dimension's blocks and block entities, kept in maps keyed by position (absent = air).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    /** Biomes by id; each dimension is one biome in the stand-in. */
    private static final Registry<Biome> BIOMES = new Registry<>(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome")), null);
    /** Highest block y: canSeeSky looks for blocks up to here. */
    private static final int MAX_Y = 320;

    private final ResourceKey<Level> dimension;
    private final Holder<Biome> biome;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        String biomeName = dimension == NETHER ? "nether_wastes" : dimension == END ? "the_end" : "plains";
        this.biome = biomeHolder(Identifier.withDefaultNamespace(biomeName));
    }

    private static synchronized Holder<Biome> biomeHolder(Identifier id) {
        Biome known = BIOMES.getValue(id);
        return known != null ? BIOMES.wrapAsHolder(known) : Registry.registerForHolder(BIOMES, id, new Biome());
    }

    public boolean isClientSide() {
        // Always false here; Minecraft's client-side levels return true.
        return false;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Puts the state at pos (air removes it). A new block that is an {@link EntityBlock} gets a
     * fresh block entity; the old one goes when the block changes. A bubble column placed here
     * pulls down over magma (or over a pulling column) and pushes up otherwise.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is ignored, so no neighbour updates or client syncs follow, unlike Minecraft.
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (state.is(Blocks.BUBBLE_COLUMN)) {
            BlockState below = getBlockState(key.below());
            boolean down = below.is(Blocks.MAGMA_BLOCK)
                    || below.is(Blocks.BUBBLE_COLUMN) && below.getValue(BubbleColumnBlock.DRAG_DOWN);
            state = state.setValue(BubbleColumnBlock.DRAG_DOWN, down);
        }
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(key, state);
                created.setLevel(this);
                blockEntities.put(key, created);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** True when no block stands above pos in its column. */
    public boolean canSeeSky(BlockPos pos) {
        for (BlockPos other : blocks.keySet()) {
            if (other.getX() == pos.getX() && other.getZ() == pos.getZ() && other.getY() > pos.getY()
                    && other.getY() <= MAX_Y) {
                return false;
            }
        }
        return true;
    }

    /**
     * pos is ignored: one biome per dimension, unlike Minecraft, where the biome depends on
     * position.
     */
    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public abstract boolean addFreshEntity(Entity entity);

    /** Sounds are heard by clients only; the stand-in has none, so nothing is played. */
    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound,
                          SoundSource category, float volume, float pitch) {
    }
}
