// Stand-in for Minecraft's net.minecraft.world.inventory.AnvilMenu: two inputs merged into a result for a level cost.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class AnvilMenu extends AbstractContainerMenu {
    private static final int INPUT_SLOT = 0;
    private static final int ADDITIONAL_SLOT = 1;
    private static final int RESULT_SLOT = 2;
    private static final int INVENTORY_START = 3;

    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            createResult();
        }
    };
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final DataSlot cost = DataSlot.standalone();
    /** The rename field's text; the mod's anvil mixin reads it. */
    @Nullable
    private String itemName;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(MenuType.ANVIL, containerId);
        addSlot(new Slot(inputSlots, INPUT_SLOT, 27, 47));
        addSlot(new Slot(inputSlots, ADDITIONAL_SLOT, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return AnvilMenu.this.mayPickup(player, hasItem());
            }

            @Override
            public void onTake(Player player, ItemStack taken) {
                AnvilMenu.this.onTake(player);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlot(cost);
    }

    /**
     * Left item plus the enchantments of the right one (item or book) that fit it and sit well
     * with the ones it has; equal levels go one up, to the enchantment's maximum. Costs the sum of
     * the levels gained.
     */
    public void createResult() {
        // Only enchantments are merged here, costing the sum of the levels gained; Minecraft also
        // repairs durability, charges each enchantment's anvil cost plus the item's prior-work
        // penalty, and refuses very costly results outside creative mode.
        ItemStack left = inputSlots.getItem(INPUT_SLOT);
        ItemStack right = inputSlots.getItem(ADDITIONAL_SLOT);
        ItemStack result = ItemStack.EMPTY;
        int levels = 0;
        if (!left.isEmpty()) {
            result = left.copy();
            boolean usable = false;
            if (!right.isEmpty()) {
                ItemEnchantments base = EnchantmentHelper.getEnchantmentsForCrafting(left);
                ItemEnchantments extra = EnchantmentHelper.getEnchantmentsForCrafting(right);
                ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(base);
                List<Holder<Enchantment>> present = new ArrayList<>(base.keySet());
                for (Holder<Enchantment> enchantment : extra.keySet()) {
                    if (!enchantment.value().isSupportedItem(left) && !left.is(right.getItem())) {
                        continue;
                    }
                    boolean compatible = true;
                    for (Holder<Enchantment> other : present) {
                        if (!other.equals(enchantment) && !Enchantment.areCompatible(other, enchantment)) {
                            compatible = false;
                        }
                    }
                    if (!compatible) {
                        continue;
                    }
                    int current = merged.getLevel(enchantment);
                    int added = extra.getLevel(enchantment);
                    int level = Math.min(current == added ? added + 1 : Math.max(current, added),
                            enchantment.value().getMaxLevel());
                    if (level > current) {
                        merged.set(enchantment, level);
                        levels += level;
                        if (!present.contains(enchantment)) {
                            present.add(enchantment);
                        }
                    }
                }
                usable = levels > 0;
                EnchantmentHelper.setEnchantments(result, merged.toImmutable());
            }
            if (!usable) {
                result = ItemStack.EMPTY;
                levels = 0;
            }
        }
        resultSlots.setItem(0, result);
        cost.set(levels);
        broadcastChanges();
    }

    /** The player typed a name in the rename field: stored, then the result is computed again. */
    public void setItemName(String name) {
        // The name is stored but createResult never reads it; Minecraft gives the result that
        // custom name and adds to the cost.
        itemName = name;
        createResult();
    }

    protected boolean mayPickup(Player player, boolean hasStack) {
        return hasStack && cost.get() > 0 && (player.hasInfiniteMaterials() || player.experienceLevel >= cost.get());
    }

    /** The result was taken: pay the levels and use up both inputs. */
    private void onTake(Player player) {
        // Both inputs are emptied whole and the anvil never takes damage; Minecraft uses up only
        // the repair material needed and can wear the anvil down.
        if (!player.hasInfiniteMaterials()) {
            player.experienceLevel = Math.max(0, player.experienceLevel - cost.get());
        }
        cost.set(0);
        inputSlots.setItem(INPUT_SLOT, ItemStack.EMPTY);
        inputSlots.setItem(ADDITIONAL_SLOT, ItemStack.EMPTY);
        inputSlots.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true here, unlike Minecraft, which closes the menu once the anvil block is gone
        // or the player is too far away.
        return true;
    }

    /** Inputs and result go to the inventory; inventory items go to the inputs. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot source = slots.get(index);
        if (index == RESULT_SLOT && source.hasItem()) {
            // Taken whole (which pays for it), then placed in the inventory.
            ItemStack original = source.getItem().copy();
            ItemStack taken = source.safeTake(original.getCount(), player);
            if (taken.isEmpty()) {
                return ItemStack.EMPTY;
            }
            moveItemStackTo(taken, INVENTORY_START, slots.size(), true);
            giveBack(player, taken);
            return original;
        }
        return index < INVENTORY_START
                ? quickMoveSlot(index, INVENTORY_START, slots.size(), false)
                : quickMoveSlot(index, INPUT_SLOT, RESULT_SLOT, false);
    }

    /** Closing the anvil hands the inputs back. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int i = 0; i < 2; i++) {
            ItemStack stack = inputSlots.getItem(i);
            inputSlots.setItem(i, ItemStack.EMPTY);
            giveBack(player, stack);
        }
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (!stack.isEmpty() && !player.getInventory().add(stack) && !stack.isEmpty()
                && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.spawnAtLocation(serverPlayer.level(), stack);
        }
    }
}
