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

    // Drag ("quick craft") state: 0 idle, 1 collecting slots.
    private int quickcraftStatus;
    private int quickcraftType;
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
        if (input == ContainerInput.QUICK_CRAFT) {
            quickCraft(slotId, button, player);
            return;
        }
        if (quickcraftStatus != 0) {
            // Any other click breaks off a drag in progress.
            resetQuickCraft();
            return;
        }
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
                    quickMoveStack(player, slotId);
                }
            }
            case SWAP -> swap(slot, button, player);
            case THROW -> {
                if (carried.isEmpty() && slot.hasItem()) {
                    drop(player, slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), player));
                }
            }
            case CLONE -> {
                if (player.hasInfiniteMaterials() && carried.isEmpty() && slot.hasItem()) {
                    ItemStack item = slot.getItem();
                    carried = item.copyWithCount(item.getMaxStackSize());
                }
            }
            case PICKUP_ALL -> pickupAll(slot, player);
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

    /** Swaps the slot with hotbar slot {@code button} (0-8) or the offhand (40). */
    private void swap(Slot slot, int button, Player player) {
        Container inventory = player.getInventory();
        ItemStack hotbar = inventory.getItem(button);
        ItemStack item = slot.getItem();
        if (hotbar.isEmpty() && item.isEmpty()) {
            return;
        }
        if (!item.isEmpty() && !slot.mayPickup(player)) {
            return;
        }
        if (!hotbar.isEmpty() && !slot.mayPlace(hotbar)) {
            return;
        }
        if (hotbar.getCount() > slot.getMaxStackSize(hotbar)) {
            // Only part of the hotbar stack fits: it goes in only when the slot is empty.
            if (!item.isEmpty()) {
                return;
            }
            slot.set(hotbar.split(slot.getMaxStackSize(hotbar)));
            inventory.setItem(button, hotbar);
            return;
        }
        ItemStack taken = item.isEmpty() ? ItemStack.EMPTY : slot.safeTake(item.getCount(), player);
        slot.set(hotbar);
        inventory.setItem(button, taken);
    }

    /** Double click: gathers matching stacks onto the cursor, partial stacks first; output slots are left alone. */
    private void pickupAll(Slot clicked, Player player) {
        if (carried.isEmpty() || (clicked.hasItem() && clicked.mayPickup(player))) {
            return;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (Slot slot : slots) {
                if (carried.getCount() >= carried.getMaxStackSize()) {
                    return;
                }
                ItemStack item = slot.getItem();
                if (item.isEmpty() || !ItemStack.isSameItemSameComponents(item, carried) || !slot.mayPickup(player)
                        || !slot.mayPlace(item)) {
                    continue;
                }
                if (pass == 0 && item.getCount() >= item.getMaxStackSize()) {
                    continue;
                }
                int wanted = carried.getMaxStackSize() - carried.getCount();
                carried.grow(slot.safeTake(Math.min(wanted, item.getCount()), player).getCount());
            }
        }
    }

    /**
     * A drag: button bits 0-1 are the stage (0 start, 1 add a slot, 2 end), bits 2-3 the kind
     * (0 split evenly, 1 one each, 2 full stacks for creative players).
     */
    private void quickCraft(int slotId, int button, Player player) {
        int stage = button & 3;
        int type = (button >> 2) & 3;
        if (stage == 0) {
            resetQuickCraft();
            if (!carried.isEmpty() && (type < 2 || (type == 2 && player.hasInfiniteMaterials()))) {
                quickcraftStatus = 1;
                quickcraftType = type;
            }
        } else if (stage == 1) {
            if (quickcraftStatus != 1 || slotId < 0 || slotId >= slots.size()) {
                return;
            }
            Slot slot = slots.get(slotId);
            ItemStack item = slot.getItem();
            boolean fits = item.isEmpty() || ItemStack.isSameItemSameComponents(item, carried);
            if (fits && slot.mayPlace(carried) && (quickcraftType == 2 || carried.getCount() > quickcraftSlots.size())) {
                quickcraftSlots.add(slot);
            }
        } else if (stage == 2) {
            if (quickcraftStatus == 1 && !quickcraftSlots.isEmpty()) {
                spreadCarried();
            }
            resetQuickCraft();
        } else {
            resetQuickCraft();
        }
    }

    private void spreadCarried() {
        int each = switch (quickcraftType) {
            case 0 -> Math.max(1, carried.getCount() / quickcraftSlots.size());
            case 1 -> 1;
            default -> carried.getMaxStackSize();
        };
        for (Slot slot : slots) {
            if (!quickcraftSlots.contains(slot) || (carried.isEmpty() && quickcraftType != 2)) {
                continue;
            }
            ItemStack item = slot.getItem();
            int have = item.isEmpty() ? 0 : item.getCount();
            int put = Math.min(each, slot.getMaxStackSize(carried) - have);
            if (quickcraftType != 2) {
                put = Math.min(put, carried.getCount());
            }
            if (put <= 0) {
                continue;
            }
            slot.set(carried.copyWithCount(have + put));
            if (quickcraftType != 2) {
                carried.shrink(put);
            }
        }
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

    /**
     * Moves {@code stack} into slots start..end-1 (backwards when reverse), first onto matching
     * stacks, then into empty slots. The stack shrinks by what moved; true when anything moved.
     */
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
