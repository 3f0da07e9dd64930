package it.ixlatia.mixin;

import it.ixlatia.feature.HopperTuning;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Le tramogge filtro danno al comparatore un segnale calcolato da HopperTuning invece di quello
 * basato sul loro contenuto; gli altri container restano vanilla.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class HopperFilterMixin {

    /**
     * The null check guards against a missing container before asking HopperTuning; non-filter
     * containers fall through to vanilla.
     */
    @Inject(method = "getRedstoneSignalFromContainer", at = @At("HEAD"), cancellable = true)
    private static void ixlatia$filterHopperSignal(Container container, CallbackInfoReturnable<Integer> cir) {
        if (container != null && HopperTuning.isFilterHopper(container)) {
            cir.setReturnValue(HopperTuning.filterSignal(container));
        }
    }
}
