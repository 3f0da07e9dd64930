// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: what hurt an entity (a message id, the direct and the causing entity).
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    /** English death text after the victim's name, e.g. "drowned"; with a killer, "was slain by". */
    private final String deathText;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(String msgId, String deathText, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.deathText = deathText;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The entity that caused the damage (the shooter of a projectile, the attacker). */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that touched the victim (the projectile itself, or the attacker). */
    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    /** "<victim> <death text>", plus " by <killer>" when an entity caused it. */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        // This is English text, unlike Minecraft's translatable "death.attack.<msgId>" keys.
        var message = Component.empty().append(victim.getDisplayName()).append(Component.literal(" " + deathText));
        if (causingEntity != null) {
            message.append(Component.literal(" by ")).append(causingEntity.getDisplayName());
        }
        return message;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
