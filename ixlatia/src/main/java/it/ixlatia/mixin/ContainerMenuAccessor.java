/*
 * Exposes a container menu's private drag state, its quickcraft status and selected slots, plus
 * its reset method. This lets other code read and clear a drag in progress.
 */
package it.ixlatia.mixin;

import java.util.Set;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Accesso allo stato del trascinamento (quickcraft) dei container. */
@Mixin(AbstractContainerMenu.class)
public interface ContainerMenuAccessor {

    @Accessor("quickcraftStatus")
    int ixlatia$quickcraftStatus();

    @Accessor("quickcraftSlots")
    Set<Slot> ixlatia$quickcraftSlots();

    @Invoker("resetQuickCraft")
    void ixlatia$resetQuickCraft();
}
