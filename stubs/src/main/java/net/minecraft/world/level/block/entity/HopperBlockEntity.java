// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity: five slots that push one item down and pull one from above every 8 ticks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class HopperBlockEntity extends BaseContainerBlockEntity implements Hopper {
    /** Ticks a hopper waits after moving an item. */
    private static final int MOVE_ITEM_SPEED = 8;

    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 5);
    }

    // -- ticking -----------------------------------------------------------------

    private void setCooldown(int ticks) {
        this.cooldownTime = ticks;
    }

    /**
     * One game tick: the cooldown counts down; run out, it is set to 0 and the hopper pushes an item into the container
     * below and pulls one from the container above, and after a move waits 8 ticks again.
     */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        hopper.cooldownTime--;
        if (hopper.cooldownTime > 0) {
            return;
        }
        hopper.setCooldown(0);
        // Items move only when the cooldown just set leaves the hopper off cooldown.
        if (hopper.cooldownTime > 0) {
            return;
        }
        // The hopper's enabled state is not checked, so a powered hopper still moves items, unlike
        // Minecraft.
        boolean moved = false;
        if (!hopper.isEmpty()) {
            moved = ejectItems(level, pos, hopper);
        }
        moved |= suckInItems(level, hopper);
        if (moved) {
            hopper.setCooldown(MOVE_ITEM_SPEED);
            hopper.setChanged();
        }
    }

    @Nullable
    private static Container getContainerAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof Container container ? container : null;
    }

    /** Pushes one item of the first slot that has one into the container below. */
    private static boolean ejectItems(Level level, BlockPos pos, HopperBlockEntity hopper) {
        // Always the block below; Minecraft pushes toward the hopper's facing.
        Container destination = getContainerAt(level, pos.below());
        if (destination == null) {
            return false;
        }
        for (int slot = 0; slot < hopper.getContainerSize(); slot++) {
            ItemStack stack = hopper.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            int count = stack.getCount();
            ItemStack rest = addItem(hopper, destination, hopper.removeItem(slot, 1), Direction.UP);
            if (rest.isEmpty()) {
                destination.setChanged();
                return true;
            }
            // A move that did not go through: the slot gets its count back.
            stack.setCount(count);
            if (count == 1) {
                hopper.setItem(slot, stack);
            }
        }
        return false;
    }

    /** Pulls one item from the first slot of the container above that gives one. */
    private static boolean suckInItems(Level level, HopperBlockEntity hopper) {
        Container source = getContainerAt(level, hopper.getBlockPos().above());
        // Item entities above are never picked up, unlike Minecraft.
        if (source == null) {
            return false;
        }
        for (int slot = 0; slot < source.getContainerSize(); slot++) {
            if (tryTakeInItemFromSlot(hopper, source, slot, Direction.DOWN)) {
                return true;
            }
        }
        return false;
    }

    private static boolean tryTakeInItemFromSlot(Hopper hopper, Container container, int slot, Direction direction) {
        ItemStack stack = container.getItem(slot);
        if (stack.isEmpty()) {
            return false;
        }
        int count = stack.getCount();
        ItemStack rest = addItem(container, hopper, container.removeItem(slot, 1), null);
        if (rest.isEmpty()) {
            container.setChanged();
            return true;
        }
        stack.setCount(count);
        if (count == 1) {
            container.setItem(slot, stack);
        }
        return false;
    }

    /** Puts as much of the stack as fits into the destination; returns what is left over. */
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack,
                                    @Nullable Direction direction) {
        for (int slot = 0; slot < destination.getContainerSize() && !stack.isEmpty(); slot++) {
            stack = tryMoveInItem(destination, stack, slot, direction);
        }
        return stack;
    }

    private static ItemStack tryMoveInItem(Container destination, ItemStack stack, int slot, @Nullable Direction direction) {
        if (!canPlaceItemInContainer(destination, stack, slot, direction)) {
            return stack;
        }
        ItemStack current = destination.getItem(slot);
        int moved = 0;
        if (current.isEmpty()) {
            moved = Math.min(stack.getCount(), destination.getMaxStackSize(stack));
            destination.setItem(slot, stack.split(moved));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            moved = Math.min(stack.getCount(), destination.getMaxStackSize(current) - current.getCount());
            if (moved > 0) {
                stack.shrink(moved);
                current.grow(moved);
            }
        }
        if (moved > 0) {
            destination.setChanged();
        }
        return stack;
    }

    private static boolean canPlaceItemInContainer(Container container, ItemStack stack, int slot, @Nullable Direction direction) {
        // direction is ignored; Minecraft also asks a WorldlyContainer whether that face accepts
        // the item.
        return container.canPlaceItem(slot, stack);
    }
}
