/*
 * Before each container click is applied on the server, works out which item stack the click
 * involves. It passes that stack, along with the player's UUID, the input kind and the slot id, to
 * SpyActivity.record.
 */
package it.ixlatia.mixin;

import it.ixlatia.spy.SpyActivity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Registra i click dei giocatori nei container. */
@Mixin(AbstractContainerMenu.class)
public abstract class ContainerClickTrackerMixin {

    @Inject(method = "clicked", at = @At("HEAD"))
    private void ixlatia$rememberClick(int slotId, int button, ContainerInput input, Player player, CallbackInfo ci) {
        // Skips clicks from a client-side player.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        ItemStack touched = ItemStack.EMPTY;
        // Slot ids outside the menu's slot list, including negative ids used for clicks outside
        // the slots, leave touched empty instead of throwing.
        if (slotId >= 0 && slotId < menu.slots.size()) {
            touched = menu.slots.get(slotId).getItem();
        }
        // Falls back to the stack on the cursor, so placing an item into an empty slot still
        // records the item placed. Because this runs at HEAD, the slot contents are those from
        // before the click.
        if (touched.isEmpty()) {
            touched = menu.getCarried();
        }
        SpyActivity.record(serverPlayer.getUUID(), input, slotId, touched);
    }
}
