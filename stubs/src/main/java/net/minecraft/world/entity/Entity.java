// Stand-in for Minecraft's net.minecraft.world.entity.Entity: a thing in a level with an id, UUID, position, motion, tags and shared flags.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Bits: 0 on fire, 1 crouching, 3 sprinting, 6 glowing, 7 fall flying. */
    private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = new EntityDataAccessor<>(0);

    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public double fallDistance;
    /**
     * Nothing here changes it; in Minecraft it drains under water and refills out of it.
     */
    private int airSupply = 300;
    private int remainingFireTicks;
    private boolean removed;
    @Nullable
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final RandomSource random = RandomSource.create();

    protected Entity(Level level) {
        this.level = level;
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) 0);
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // -- position and motion --------------------------------------------------------

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** Moves the entity there; standing right on a solid block, it is on the ground. */
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        resetFallDistance();
        onGround = y == Math.floor(y) && level.getBlockState(blockPosition().below()).isSolid();
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    public boolean isInWater() {
        BlockState state = level.getBlockState(blockPosition());
        return state.is(Blocks.WATER) || state.is(Blocks.BUBBLE_COLUMN);
    }

    public int getAirSupply() {
        return airSupply;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 || getSharedFlag(0);
    }

    /**
     * One game tick: the bubble column under the entity pushes it, then the motion is applied
     * (falling adds to the fall distance, landing on a solid block stops the fall).
     */
    public void tick() {
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        BlockState inside = level.getBlockState(blockPosition());
        boolean inBubbles = inside.is(Blocks.BUBBLE_COLUMN);
        if (inBubbles) {
            onInsideBubbleColumn(inside.getValue(BubbleColumnBlock.DRAG_DOWN));
        }
        if (deltaMovement.x != 0.0 || deltaMovement.y != 0.0 || deltaMovement.z != 0.0) {
            setPos(position.x + deltaMovement.x, position.y + deltaMovement.y, position.z + deltaMovement.z);
            if (deltaMovement.y < 0.0) {
                fallDistance -= deltaMovement.y;
            }
            BlockState below = level.getBlockState(blockPosition().below());
            onGround = deltaMovement.y <= 0.0 && !below.isAir() && !below.is(Blocks.WATER)
                    && !below.is(Blocks.BUBBLE_COLUMN);
            if (onGround) {
                setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
            }
            // Out of a bubble column, motion dies down by half each tick (no gravity in the stand-in).
            if (!inBubbles) {
                Vec3 slowed = new Vec3(deltaMovement.x * 0.5, deltaMovement.y * 0.5, deltaMovement.z * 0.5);
                setDeltaMovement(Math.abs(slowed.x) + Math.abs(slowed.y) + Math.abs(slowed.z) < 0.003 ? Vec3.ZERO : slowed);
            }
        }
    }

    /** Bubble column push: up to 0.7 blocks/tick upwards (0.06 a tick) or down to -0.3 (0.03 a tick). */
    public void onInsideBubbleColumn(boolean dragDown) {
        double y = dragDown
                ? Math.max(-0.3, deltaMovement.y - 0.03)
                : Math.min(0.7, deltaMovement.y + 0.06);
        setDeltaMovement(deltaMovement.x, y, deltaMovement.z);
        resetFallDistance();
    }

    /** Sprint particles are for clients, which the stand-in has none of: nothing calls this but the mod's vanish hook sits on it. */
    protected void spawnSprintParticle() {
    }

    public boolean isPushable() {
        return true;
    }

    /** Plays a sound at this entity's position to everyone around it. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    // -- names --------------------------------------------------------------------

    /** Type name used when there is no custom name. */
    protected Component getTypeName() {
        return Component.literal(getClass().getSimpleName());
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean isSpectator() {
        return false;
    }

    // -- tags and shared flags ------------------------------------------------------

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    protected boolean getSharedFlag(int bit) {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & (1 << bit)) != 0;
    }

    protected void setSharedFlag(int bit, boolean on) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (on ? flags | (1 << bit) : flags & ~(1 << bit)));
    }

    public boolean isCrouching() {
        return getSharedFlag(1);
    }

    public boolean isSprinting() {
        return getSharedFlag(3);
    }

    public boolean hasGlowingTag() {
        return getSharedFlag(6);
    }

    public void setGlowingTag(boolean glowing) {
        setSharedFlag(6, glowing);
    }

    // -- damage, drops, removal ----------------------------------------------------

    /** Plain entities take no damage. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, Vec3.ZERO);
    }

    /** Drops the stack as an item entity at this entity's position plus the offset. */
    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, Vec3 offset) {
        if (stack.isEmpty()) {
            return null;
        }
        // No pickup delay is set, unlike Minecraft, which gives dropped items a default one.
        ItemEntity item = new ItemEntity(level, getX() + offset.x, getY() + offset.y, getZ() + offset.z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** Whether the viewer's client is told about this entity. */
    public boolean broadcastToPlayer(ServerPlayer viewer) {
        return true;
    }

    public void discard() {
        // This only sets the flag; Minecraft's also takes the entity out of its level.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    // -- saving --------------------------------------------------------------------

    public void saveWithoutId(ValueOutput output) {
        // This writes only subclass data; Minecraft's also saves position, motion, UUID and tags.
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }
}
