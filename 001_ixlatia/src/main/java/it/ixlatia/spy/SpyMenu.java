package it.ixlatia.spy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10927;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3917;
import net.minecraft.class_5916;

/**
 * A six-row menu bound to a {@link SpyContainer}, so the screen is a straight
 * reflection of the other player.
 *
 * <p>Clicks land on {@link SpyContainer}'s slots, which forward them. This
 * class only lays out the slots, labels the outgoing items and handles
 * shift-clicks.
 */
public final class SpyMenu extends class_1703 {

    private final SpyContainer container;

    public SpyMenu(int containerId, class_1661 viewerInventory, SpyContainer container) {
        super(class_3917.field_17327, containerId);
        this.container = container;

        // Six rows of spy slots, then the viewer's inventory and hotbar.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slot i is container slot i. The synchronizer relies on this when it passes
                // menu indices straight to decorateForDisplay.
                int slot = col + row * 9;
                // For example, row 5, column 8 sits at (152, 108).
                this.method_7621(new SpySlot(container, slot, 8 + col * 18, 18 + row * 18));
            }
        }

        // This is 36 pixels, two rows' height, because the window has six rows rather than four.
        int offset = (6 - 4) * 18; // push the viewer's rows below the six window rows
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Viewer inventory 9-35 becomes menu slots 54-80, and the hotbar below becomes
                // 81-89.
                this.method_7621(new class_1735(viewerInventory, col + row * 9 + 9,
                        8 + col * 18, 103 + row * 18 + offset));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(viewerInventory, col, 8 + col * 18, 161 + offset));
        }
    }

    public SpyContainer container() {
        return container;
    }

    // Every slot sent to the client is labelled on the way out.
    @Override
    public void method_34248(class_5916 synchronizer) {
        super.method_34248(new SlotNameSynchronizer(synchronizer, container));
    }

    /** Passes everything through, labelling the items of the spy slots. */
    private record SlotNameSynchronizer(
            class_5916 delegate,
            SpyContainer container
    ) implements class_5916 {

        @Override
        public void method_34263(class_1703 menu,
                                 List<class_1799> items, class_1799 carried, int[] dataSlots) {
            List<class_1799> decorated = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                // Indices 54 and up are the viewer's own slots. They have no slot name, so they
                // pass through unlabelled.
                decorated.add(container.decorateForDisplay(i, items.get(i)));
            }
            delegate.method_34263(menu, decorated, carried, dataSlots);
        }

        @Override
        public void method_34261(class_1703 menu,
                                 int slot, class_1799 stack) {
            delegate.method_34261(menu, slot, container.decorateForDisplay(slot, stack));
        }

        @Override
        public void method_34262(class_1703 menu, class_1799 stack) {
            // The carried stack is sent without labels.
            delegate.method_34262(menu, stack);
        }

        @Override
        public void method_34260(class_1703 menu,
                                 int id, int value) {
            delegate.method_34260(menu, id, value);
        }

        @Override
        public class_10927 method_68735() {
            return delegate.method_68735();
        }
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return container.method_5443(player);
    }

    /**
     * Shift-click: window items go to the viewer's inventory, the viewer's
     * items go into the window slots before the cursor.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 source = this.field_7761.get(index);
        if (!source.method_7681()) return class_1799.field_8037;

        class_1799 stack = source.method_7677();
        class_1799 original = stack.method_7972();

        if (index < SpyContainer.SIZE) {
            // Window -> viewer inventory, always the slots after the window.
            if (!this.method_7616(stack, SpyContainer.SIZE, this.field_7761.size(), true)) {
                return class_1799.field_8037;
            }
        } else {
            // Viewer inventory -> window slots before the cursor.
            if (!this.method_7616(stack, 0, 42, false)) {
                return class_1799.field_8037;
            }
        }

        // An emptied source is cleared outright; a partly moved stack is only marked changed.
        if (stack.method_7960()) {
            source.method_7673(class_1799.field_8037);
        } else {
            source.method_7668();
        }
        return original;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        // Write the spied player's data once the window closes.
        container.spied().flush();
    }

    /** A slot bound to the spy container, knowing which one it is. */
    private static final class SpySlot extends class_1735 {
        private final SpyContainer owner;

        private SpySlot(SpyContainer owner, int index, int x, int y) {
            super(owner, index, x, y);
            this.owner = owner;
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            // Placing and taking both follow isEditable, so a read-only view blocks both
            // directions.
            return owner.isEditable(this.method_34266());
        }

        @Override
        public boolean method_7674(class_1657 player) {
            return owner.isEditable(this.method_34266());
        }
    }
}
