// Stand-in plumbing for the client end of a menu: a ContainerSynchronizer that keeps what the client was last sent.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SentMenuView implements ContainerSynchronizer {
    public final List<ItemStack> items = new ArrayList<>();
    public ItemStack carried = ItemStack.EMPTY;
    public int[] data = new int[0];

    @Override
    public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] dataSlots) {
        this.items.clear();
        for (ItemStack stack : items) {
            this.items.add(stack.copy());
        }
        this.carried = carried.copy();
        this.data = dataSlots.clone();
    }

    @Override
    public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
        while (items.size() <= slot) {
            items.add(ItemStack.EMPTY);
        }
        items.set(slot, stack.copy());
    }

    @Override
    public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
        carried = stack.copy();
    }

    @Override
    public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
        if (id >= data.length) {
            data = java.util.Arrays.copyOf(data, id + 1);
        }
        data[id] = value;
    }

    @Override
    public RemoteSlot createSlot() {
        return new RemoteSlot();
    }
}
