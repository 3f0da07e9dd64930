package it.ixlatia.mixin;

import it.ixlatia.feature.Autosmelt;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Autosmelting: when a living entity drops a stack while a player with autosmelt holds the kill
 * credit, the drop is swapped for its smelted form so it lands already cooked — without touching
 * loot tables.
 */
@Mixin(Entity.class)
public abstract class EntityDropsMixin {
    /**
     * Changes the stack argument at HEAD so the smelted item is what spawns.
     */
    @ModifyVariable(method = "spawnAtLocation(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/entity/item/ItemEntity;", at = @At("HEAD"), argsOnly = true)
    private ItemStack ixlatia$autosmeltMobDrops(ItemStack drop, ServerLevel level) {
        Entity self = (Entity) (Object) this;
        // Only living entities have kill credit; other entities drop unchanged.
        if (!(self instanceof LivingEntity dying)) {
            return drop;
        }
        // No credited player, or one without autosmelt, keeps the original drop.
        Player killer = dying.getLastHurtByPlayer();
        if (killer == null || !Autosmelt.isEnabledFor(killer)) {
            return drop;
        }
        return Autosmelt.smeltFoodDrop(level, drop);
    }
}
