// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: a window of slots, the carried stack and clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractContainerMenu {
    /** The slot id a click outside the window carries. */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    // Drag ("quick craft") state, read by the mod; nothing sends drags here, so it stays idle (0).
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new HashSet<>();

    @Nullable
    private ContainerSynchronizer synchronizer;
    private final List<RemoteSlot> remoteSlots = new ArrayList<>();
    private final RemoteSlot remoteCarried = new RemoteSlot();
    private int[] remoteData = new int[0];

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** The window closes: whatever is still on the cursor goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            ItemStack back = carried;
            carried = ItemStack.EMPTY;
            if (!player.getInventory().add(back) && !back.isEmpty()) {
                drop(player, back);
            }
        }
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (input == ContainerInput.PICKUP && !carried.isEmpty()) {
                drop(player, button == 0 ? takeCarried() : carried.split(1));
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        switch (input) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (slot.mayPickup(player)) {
                    // quickMoveStack runs once here; Minecraft calls it again while it keeps
                    // returning a stack of the item the slot still holds.
                    quickMoveStack(player, slotId);
                }
            }
            // Swap, clone, throw, drag and pick-up-all clicks do nothing here, unlike in
            // Minecraft.
            default -> { }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack item = slot.getItem();
        if (item.isEmpty()) {
            if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                // Right click takes the larger half.
                carried = slot.safeTake(button == 0 ? item.getCount() : (item.getCount() + 1) / 2, player);
            } else if (ItemStack.isSameItemSameComponents(item, carried)) {
                if (slot.mayPlace(carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else {
                    // An output slot: take its stack onto the cursor when it fits.
                    if (carried.getCount() + item.getCount() <= carried.getMaxStackSize()) {
                        carried.grow(slot.safeTake(item.getCount(), player).getCount());
                    }
                }
            } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack held = carried;
                carried = slot.safeTake(item.getCount(), player);
                slot.set(held);
            }
        }
        slot.setChanged();
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    private ItemStack takeCarried() {
        ItemStack stack = carried;
        carried = ItemStack.EMPTY;
        return stack;
    }

    private static void drop(Player player, ItemStack stack) {
        if (!stack.isEmpty() && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.spawnAtLocation(serverPlayer.level(), stack);
        }
    }

    /** Shift-click's usual move of a slot's stack into slots [start, end); returns what it held, or EMPTY when nothing moved. */
    protected ItemStack quickMoveSlot(int index, int start, int end, boolean reverse) {
        Slot source = slots.get(index);
        if (!source.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = source.getItem();
        ItemStack original = stack.copy();
        boolean moved = moveItemStackTo(stack, start, end, reverse);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            source.set(ItemStack.EMPTY);
        } else {
            source.setChanged();
        }
        return original;
    }

    /**
     * Moves {@code stack} into slots start..end-1 (backwards when reverse), first onto matching
     * stacks, then into empty slots. The stack shrinks by what moved; true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack item = slot.getItem();
                if (!slot.mayPlace(stack)) {
                    continue;
                }
                int limit = slot.getMaxStackSize(stack);
                if (pass == 0 && !item.isEmpty() && ItemStack.isSameItemSameComponents(item, stack)
                        && item.getCount() < limit) {
                    int put = Math.min(limit - item.getCount(), stack.getCount());
                    item.grow(put);
                    stack.shrink(put);
                    slot.set(item);
                    moved = true;
                } else if (pass == 1 && item.isEmpty()) {
                    slot.set(stack.split(Math.min(limit, stack.getCount())));
                    moved = true;
                }
            }
        }
        return moved;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    private RemoteSlot remoteSlot(int index) {
        while (remoteSlots.size() <= index) {
            remoteSlots.add(synchronizer.createSlot());
        }
        return remoteSlots.get(index);
    }

    private int[] dataValues() {
        int[] values = new int[dataSlots.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = dataSlots.get(i).get();
        }
        return values;
    }

    /** Sends the whole window: every slot, the cursor and the data slots. */
    public void sendAllDataToRemote() {
        if (synchronizer == null) {
            return;
        }
        List<ItemStack> items = new ArrayList<>(slots.size());
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem().copy();
            remoteSlot(i).force(stack);
            items.add(stack);
        }
        remoteCarried.force(carried);
        remoteData = dataValues();
        synchronizer.sendInitialData(this, items, carried.copy(), remoteData.clone());
    }

    public void broadcastFullState() {
        sendAllDataToRemote();
    }

    /** Sends only what differs from what was last sent. */
    public void broadcastChanges() {
        if (synchronizer == null) {
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            RemoteSlot remote = remoteSlot(i);
            if (!remote.matches(stack)) {
                remote.force(stack);
                synchronizer.sendSlotChange(this, i, stack.copy());
            }
        }
        if (!remoteCarried.matches(carried)) {
            remoteCarried.force(carried);
            synchronizer.sendCarriedChange(this, carried.copy());
        }
        int[] values = dataValues();
        for (int i = 0; i < values.length; i++) {
            if (i >= remoteData.length || remoteData[i] != values[i]) {
                synchronizer.sendDataChange(this, i, values[i]);
            }
        }
        remoteData = values;
    }

    public static int getRedstoneSignalFromBlockEntity(@Nullable BlockEntity blockEntity) {
        return blockEntity instanceof Container container ? getRedstoneSignalFromContainer(container) : 0;
    }

    /** A comparator's signal: 0 when empty, else 1 + 14 * (how full, stack by stack) rounded down. */
    public static int getRedstoneSignalFromContainer(@Nullable Container container) {
        if (container == null || container.getContainerSize() == 0) {
            return 0;
        }
        float fullness = 0;
        boolean any = false;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                // Divides by the item's own stack limit only; Minecraft divides by the container's
                // limit for that stack, which can be lower.
                fullness += (float) stack.getCount() / stack.getMaxStackSize();
                any = true;
            }
        }
        if (!any) {
            return 0;
        }
        return 1 + (int) Math.floor(14 * fullness / container.getContainerSize());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + containerId + (menuType != null ? " " + menuType : "");
    }
}
