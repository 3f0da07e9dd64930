// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the menu of a player's own inventory, open when no other window is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private static final int HOTBAR = 9;
    private static final int MAIN = 36;

    /** Menu slot i is inventory slot i: 0-8 hotbar, 9-35 main, then armour and offhand. */
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        // Minecraft's InventoryMenu puts crafting and armour first, so indices differ.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            addSlot(new Slot(inventory, i, 0, 0));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Shift-click moves between the hotbar and the main inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return index < HOTBAR
                ? quickMoveSlot(index, HOTBAR, MAIN, false)
                : quickMoveSlot(index, 0, HOTBAR, false);
    }
}
