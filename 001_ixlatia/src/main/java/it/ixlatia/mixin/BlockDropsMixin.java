package it.ixlatia.mixin;

import it.ixlatia.feature.Autosmelt;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Autosmelt for block drops: when a matching player breaks an ore, the loot comes back smelted. */
@Mixin(class_2248.class)
public abstract class BlockDropsMixin {
    /**
     * Runs at RETURN so it sees the fully computed loot list and can replace it.
     */
    @Inject(
        method = "method_9609(Lnet/minecraft/class_2680;Lnet/minecraft/class_3218;Lnet/minecraft/class_2338;Lnet/minecraft/class_2586;Lnet/minecraft/class_1297;Lnet/minecraft/class_1799;)Ljava/util/List;",
        at = @At("RETURN"), cancellable = true)
    private static void ixlatia$autosmeltBlockDrops(class_2680 state, class_3218 level, class_2338 pos,
                                                   class_2586 blockEntity, class_1297 entity, class_1799 tool,
                                                   CallbackInfoReturnable<List<class_1799>> info) {
        // Only player breakers with autosmelt on qualify; other entities or a null entity fall
        // through here.
        if (!(entity instanceof class_1657 player) || !Autosmelt.isEnabledFor(player)) {
            return;
        }
        // Non-ore blocks keep their loot unchanged even for autosmelt players.
        if (!Autosmelt.isOre(state)) {
            return;
        }
        List<class_1799> drops = info.getReturnValue();
        // Null or empty loot has nothing to smelt, so the original return value stays.
        if (drops == null || drops.isEmpty()) {
            return;
        }
        info.setReturnValue(Autosmelt.smeltOreDrops(level, drops));
    }
}
