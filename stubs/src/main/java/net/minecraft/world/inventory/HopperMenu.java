// Stand-in for Minecraft's net.minecraft.world.inventory.HopperMenu: a hopper's five slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class HopperMenu extends AbstractContainerMenu {
    private static final int SIZE = 5;
    private final Container hopper;

    public HopperMenu(int containerId, Inventory playerInventory, Container hopper) {
        super(MenuType.HOPPER, containerId);
        // Unlike Minecraft's HopperMenu, there is no five-slot check and no startOpen call.
        this.hopper = hopper;
        for (int i = 0; i < SIZE; i++) {
            addSlot(new Slot(hopper, i, 44 + i * 18, 20));
        }
        // Inventory rows first, then the hotbar, as in a chest's menu.
        for (int i = 9; i < 36 + 9; i++) {
            addSlot(new Slot(playerInventory, i % 36, 8 + (i % 9) * 18, 51 + (i / 9 - 1) * 18 + (i >= 36 ? 4 : 0)));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return hopper.stillValid(player);
    }

    /** Shift-click: hopper items go to the player's inventory, the player's into the hopper. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return index < SIZE ? quickMoveSlot(index, SIZE, slots.size(), true) : quickMoveSlot(index, 0, SIZE, false);
    }
}
