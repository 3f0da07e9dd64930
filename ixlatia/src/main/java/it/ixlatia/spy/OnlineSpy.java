package it.ixlatia.spy;

import it.ixlatia.util.ProfileCompat;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Un giocatore online: vede e modifica la sua entita' direttamente. */
public final class OnlineSpy implements SpiedPlayer {
    private final ServerPlayer player;

    public OnlineSpy(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public UUID uuid() {
        return player.getUUID();
    }

    @Override
    public String name() {
        return ProfileCompat.name(player);
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    @Nullable
    public ServerPlayer online() {
        return player;
    }

    @Override
    public ItemStack getItem(int inventorySlot) {
        // The index is passed straight through; the equipment slots follow the game's own
        // numbering of the inventory.
        return player.getInventory().getItem(inventorySlot);
    }

    @Override
    public void setItem(int inventorySlot, ItemStack stack) {
        // Armatura e mano secondaria passano per l'equipaggiamento dell'entita'.
        EquipmentSlot equipmentSlot = Inventory.EQUIPMENT_SLOT_MAPPING.get(inventorySlot);
        if (equipmentSlot != null) {
            player.setItemSlot(equipmentSlot, stack);
        } else {
            player.getInventory().setItem(inventorySlot, stack);
        }
        // Both the open menu and the player's own inventory menu are updated, so the player sees
        // the change at once.
        player.containerMenu.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
    }

    @Override
    public void flush() {
        // Nulla: le modifiche sono gia' sull'entita'.
    }

    @Override
    public boolean stillValid() {
        // It turns false when the player leaves or respawns (the old entity is removed); a new
        // login or a respawn gives a new entity, which this view does not follow.
        return !player.hasDisconnected() && !player.isRemoved();
    }
}
