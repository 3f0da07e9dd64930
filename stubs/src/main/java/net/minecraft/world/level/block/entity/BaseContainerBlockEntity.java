// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity: a block entity with item slots and an optional custom name.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items;
    @Nullable
    private Component customName;

    protected BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        items = new SimpleContainer(size);
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    @Override
    protected void applyImplicitComponents(ItemStack stack) {
        // Reads only the custom name, where the game also reads the lock.
        customName = stack.get(DataComponents.CUSTOM_NAME);
    }

    @Override
    public int getContainerSize() {
        return items.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return items.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return items.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.setItem(slot, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        // No distance check, where the game also requires the player to be within reach of the
        // block.
        return level != null && level.getBlockEntity(worldPosition) == this;
    }

    @Override
    public void clearContent() {
        items.clearContent();
    }
}
