package it.ixlatia.mixin;

import it.ixlatia.feature.Autosmelt;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Autosmelting: when a living entity drops a stack while a player with autosmelt holds the kill
 * credit, the drop is swapped for its smelted form so it lands already cooked — without touching
 * loot tables.
 */
@Mixin(class_1297.class)
public abstract class EntityDropsMixin {
    /**
     * Changes the stack argument at HEAD so the smelted item is what spawns.
     */
    @ModifyVariable(method = "method_71764(Lnet/minecraft/class_3218;Lnet/minecraft/class_1799;Lnet/minecraft/class_243;)Lnet/minecraft/class_1542;", at = @At("HEAD"), argsOnly = true)
    private class_1799 ixlatia$autosmeltMobDrops(class_1799 drop, class_3218 level) {
        class_1297 self = (class_1297) (Object) this;
        // Only living entities have kill credit; other entities drop unchanged.
        if (!(self instanceof class_1309 dying)) {
            return drop;
        }
        // No credited player, or one without autosmelt, keeps the original drop.
        class_1657 killer = dying.method_66280();
        if (killer == null || !Autosmelt.isEnabledFor(killer)) {
            return drop;
        }
        return Autosmelt.smeltFoodDrop(level, drop);
    }
}
