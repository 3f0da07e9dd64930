// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu: a chest's rows of slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int size;

    private ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        // The container is not told of the opening or closing here; Minecraft calls its startOpen
        // and stopOpen.
        this.container = container;
        this.size = rows * 9;
        for (int i = 0; i < size; i++) {
            addSlot(new Slot(container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        int top = 103 + (rows - 4) * 18;
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(playerInventory, i, 8 + (i % 9) * 18, top + (i / 9 - 1) * 18));
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, top + 58));
        }
    }

    public static ChestMenu threeRows(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, playerInventory, container, 3);
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    /** Shift-click: chest items go to the player's inventory, the player's into the chest. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return index < size
                ? quickMoveSlot(index, size, slots.size(), true)
                : quickMoveSlot(index, 0, size, false);
    }
}
