// Stand-in for Minecraft's net.minecraft.world.inventory.RemoteSlot: the stack the client was last sent for one slot.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class RemoteSlot {
    private ItemStack sent = ItemStack.EMPTY;

    public void force(ItemStack stack) {
        sent = stack.copy();
    }

    public boolean matches(ItemStack stack) {
        if (sent.isEmpty() || stack.isEmpty()) {
            return sent.isEmpty() && stack.isEmpty();
        }
        return sent.getCount() == stack.getCount() && ItemStack.isSameItemSameComponents(sent, stack);
    }
}
