// Stand-in for Minecraft's net.minecraft.world.damagesource.CombatTracker: remembers what last hurt an entity and words its death.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class CombatTracker {
    private final LivingEntity mob;
    @Nullable
    private DamageSource lastSource;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) {
        // Keeps the latest source only; Minecraft's keeps every entry.
        lastSource = source;
    }

    /** "<name> was slain by <killer>", "<name> drowned"..., or "<name> died" with no recorded damage. */
    public Component getDeathMessage() {
        if (lastSource == null) {
            return Component.empty().append(mob.getDisplayName()).append(Component.literal(" died"));
        }
        return lastSource.getLocalizedDeathMessage(mob);
    }

    /** Forgets the recorded damage (after a death). */
    public void recheckStatus() {
        lastSource = null;
    }
}
