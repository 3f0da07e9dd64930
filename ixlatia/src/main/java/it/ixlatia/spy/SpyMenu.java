package it.ixlatia.spy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.inventory.RemoteSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ContainerSynchronizer;

/**
 * A six-row menu bound to a {@link SpyContainer}, so the screen is a straight
 * reflection of the other player.
 *
 * <p>Clicks land on {@link SpyContainer}'s slots, which forward them. This
 * class only lays out the slots, labels the outgoing items and handles
 * shift-clicks.
 */
public final class SpyMenu extends AbstractContainerMenu {

    private final SpyContainer container;

    public SpyMenu(int containerId, Inventory viewerInventory, SpyContainer container) {
        super(MenuType.GENERIC_9x6, containerId);
        this.container = container;

        // Six rows of spy slots, then the viewer's inventory and hotbar.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slot i is container slot i. The synchronizer relies on this when it passes
                // menu indices straight to decorateForDisplay.
                int slot = col + row * 9;
                // For example, row 5, column 8 sits at (152, 108).
                this.addSlot(new SpySlot(container, slot, 8 + col * 18, 18 + row * 18));
            }
        }

        // This is 36 pixels, two rows' height, because the window has six rows rather than four.
        int offset = (6 - 4) * 18; // push the viewer's rows below the six window rows
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Viewer inventory 9-35 becomes menu slots 54-80, and the hotbar below becomes
                // 81-89.
                this.addSlot(new Slot(viewerInventory, col + row * 9 + 9,
                        8 + col * 18, 103 + row * 18 + offset));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(viewerInventory, col, 8 + col * 18, 161 + offset));
        }
    }

    public SpyContainer container() {
        return container;
    }

    // Every slot sent to the client is labelled on the way out.
    @Override
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        super.setSynchronizer(new SlotNameSynchronizer(synchronizer, container));
    }

    /** Passes everything through, labelling the items of the spy slots. */
    private record SlotNameSynchronizer(
            ContainerSynchronizer delegate,
            SpyContainer container
    ) implements ContainerSynchronizer {

        @Override
        public void sendInitialData(AbstractContainerMenu menu,
                                 List<ItemStack> items, ItemStack carried, int[] dataSlots) {
            List<ItemStack> decorated = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                // Indices 54 and up are the viewer's own slots. They have no slot name, so they
                // pass through unlabelled.
                decorated.add(container.decorateForDisplay(i, items.get(i)));
            }
            delegate.sendInitialData(menu, decorated, carried, dataSlots);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu,
                                 int slot, ItemStack stack) {
            delegate.sendSlotChange(menu, slot, container.decorateForDisplay(slot, stack));
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            // The carried stack is sent without labels.
            delegate.sendCarriedChange(menu, stack);
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu,
                                 int id, int value) {
            delegate.sendDataChange(menu, id, value);
        }

        @Override
        public RemoteSlot createSlot() {
            return delegate.createSlot();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    /**
     * Shift-click: window items go to the viewer's inventory, the viewer's
     * items go into the window slots before the cursor.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot source = this.slots.get(index);
        if (!source.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = source.getItem();
        ItemStack original = stack.copy();

        if (index < SpyContainer.SIZE) {
            // Window -> viewer inventory, always the slots after the window.
            if (!this.moveItemStackTo(stack, SpyContainer.SIZE, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Viewer inventory -> window slots before the cursor.
            if (!this.moveItemStackTo(stack, 0, SpyContainer.SLOT_CURSOR, false)) {
                return ItemStack.EMPTY;
            }
        }

        // An emptied source is cleared outright; a partly moved stack is only marked changed.
        if (stack.isEmpty()) {
            source.set(ItemStack.EMPTY);
        } else {
            source.setChanged();
        }
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Write the spied player's data once the window closes.
        container.spied().flush();
    }

    /** A slot bound to the spy container, knowing which one it is. */
    private static final class SpySlot extends Slot {
        private final SpyContainer owner;

        private SpySlot(SpyContainer owner, int index, int x, int y) {
            super(owner, index, x, y);
            this.owner = owner;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Placing and taking both follow isEditable (taking also leaves out the drag box), so a
            // read-only view blocks both directions.
            return owner.isEditable(this.getContainerSlot());
        }

        @Override
        public boolean mayPickup(Player player) {
            // The drag box only shows copies (the dragged stack or the last action), so nothing is
            // taken from it; the cursor box gives the real cursor stack.
            return owner.isEditable(this.getContainerSlot()) && this.getContainerSlot() != SpyContainer.SLOT_DRAG;
        }
    }
}
