// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with health, effects, equipment, a combat record and a death.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.waypoints.WaypointTransmitter;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity implements WaypointTransmitter {
    private float health = getMaxHealth();
    protected boolean dead;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    protected final EntityEquipment equipment = new EntityEquipment();
    private final CombatTracker combatTracker = new CombatTracker(this);
    @Nullable
    private Player lastHurtByPlayer;
    @Nullable
    private LivingEntity lastHurtByMob;

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    /**
     * Fixed at 20 in this stub, whereas Minecraft reads it from the entity's max-health attribute,
     * so modifiers and mob kinds change it there.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && !isDeadOrDying();
    }

    public boolean isFallFlying() {
        return getSharedFlag(7);
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    @Nullable
    public Player getLastHurtByPlayer() {
        return lastHurtByPlayer;
    }

    /** Who gets the credit for this entity's death: the last player, else the last mob that hurt it. */
    @Nullable
    public LivingEntity getKillCredit() {
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }

    /** Takes the damage: remembers the attacker, records it, lowers health and dies at zero. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The raw amount comes straight off health here, whereas Minecraft first checks
        // invulnerability ticks and reduces damage for armour, enchantments and effects.
        if (isRemoved() || dead || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        if (source.getEntity() instanceof Player player) {
            lastHurtByPlayer = player;
        } else if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        combatTracker.recordDamage(source, amount);
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Death: marks the entity dead and drops its loot and equipment where it stands. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        // The stub removes the entity at once, whereas in Minecraft a dying entity stays for its
        // death animation and is removed some ticks later.
        discard();
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Only equipment drops, with no drop chances, whereas Minecraft also drops the loot table
        // and experience.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment.get(slot);
            if (!stack.isEmpty()) {
                equipment.set(slot, ItemStack.EMPTY);
                spawnAtLocation(level, stack);
            }
        }
    }

    // -- effects -------------------------------------------------------------------

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any same-kind effect, whereas Minecraft first checks whether the entity can be
        // affected and merges with an existing instance.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    /** Effects run down by one tick and expire. */
    @Override
    public void tick() {
        super.tick();
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    // -- equipment -----------------------------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.set(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    // -- being seen ----------------------------------------------------------------

    /** Whether anything may perceive this entity at all (a spectator cannot be). */
    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    /** A waypoint link to the receiver, when the receiver is another player in the same level. */
    public Optional<WaypointTransmitter.Connection> makeWaypointConnectionWith(ServerPlayer receiver) {
        if (receiver == this || receiver.level() != level()) {
            return Optional.empty();
        }
        return Optional.of(new WaypointTransmitter.Connection(this, receiver));
    }
}
