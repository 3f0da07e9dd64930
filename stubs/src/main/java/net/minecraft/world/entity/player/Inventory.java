// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots plus the player's armour, off hand, body and saddle slots.
package net.minecraft.world.entity.player;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    /** Inventory index -> equipment slot: 36 feet, 37 legs, 38 chest, 39 head, 40 off hand, 41 body, 42 saddle. */
    public static final Map<Integer, EquipmentSlot> EQUIPMENT_SLOT_MAPPING;

    static {
        Map<Integer, EquipmentSlot> mapping = new LinkedHashMap<>();
        mapping.put(36, EquipmentSlot.FEET);
        mapping.put(37, EquipmentSlot.LEGS);
        mapping.put(38, EquipmentSlot.CHEST);
        mapping.put(39, EquipmentSlot.HEAD);
        mapping.put(40, EquipmentSlot.OFFHAND);
        mapping.put(41, EquipmentSlot.BODY);
        mapping.put(42, EquipmentSlot.SADDLE);
        EQUIPMENT_SLOT_MAPPING = java.util.Collections.unmodifiableMap(mapping);
    }

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final EntityEquipment equipment;
    private int selected;

    public Inventory(Player player, EntityEquipment equipment) {
        this.player = player;
        this.equipment = equipment;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT_SLOT_MAPPING.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return equipment.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items.get(slot);
        }
        EquipmentSlot equipmentSlot = EQUIPMENT_SLOT_MAPPING.get(slot);
        return equipmentSlot != null ? equipment.get(equipmentSlot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
            return;
        }
        EquipmentSlot equipmentSlot = EQUIPMENT_SLOT_MAPPING.get(slot);
        if (equipmentSlot != null) {
            equipment.set(equipmentSlot, stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Puts the stack in the main slots: first topping up stacks of the same item and components,
     * then into the first empty slot (the stack object itself goes there). Returns whether
     * anything was taken; what could not fit stays in {@code stack}.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        // The stub tops up from main slot 0 onwards, whereas Minecraft checks the selected slot
        // and the off hand first.
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)
                    && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        if (!stack.isEmpty()) {
            for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
                if (items.get(slot).isEmpty()) {
                    items.set(slot, stack);
                    return true;
                }
            }
        }
        return stack.getCount() < before;
    }

    /**
     * Does nothing in this stub, whereas Minecraft's inventory counts each change.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive();
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            setItem(slot, ItemStack.EMPTY);
        }
    }
}
